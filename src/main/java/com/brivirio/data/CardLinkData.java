package com.brivirio.data;

import java.io.Serializable;

/**
 * 카드가 여는 에피소드 링크: 보유 갯수가 nOpenCount 이상이면 strLinkNo 화를 볼 수 있다.
 */
public class CardLinkData implements Serializable {

	public String strLinkNo;
	/**
	 * Minimum copies held; it defaults to 1 when parsed.
	 */
	public int nOpenCount;
}
