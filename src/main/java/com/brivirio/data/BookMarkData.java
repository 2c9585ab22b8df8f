package com.brivirio.data;

/**
 * 북마크: 편 번호와 열림 여부 (뷰어가 그 편에 도달하면 열림)
 */
public class BookMarkData {

    /**
     * Text put into the bookmark title format.
     */
    public String strNo;
    public boolean isOpen;
}
