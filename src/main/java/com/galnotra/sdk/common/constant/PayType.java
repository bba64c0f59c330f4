package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * 支付渠道
 */
public enum PayType implements Serializable {

	TYPE_NONE(-1),
	TYPE_GOOGLE(2),
	TYPE_ALI(3),
	TYPE_WECHAT(4),
	@Deprecated
	TYPE_UNION(5),
	@Deprecated
	TYPE_PLAY_PHONE(6),
	@Deprecated
	TYPE_MY_CARD(7),
	// 海外华为支付
	TYPE_HUAWEI_ABROAD(8),
	// 三星支付
	TYPE_SAMSUNG(9),
	// 官方代币支付
	TYPE_VOUCHER(100),
	// 官方ACL支付
	TYPE_ALI_ACL(101),

	TYPE_VIRTUAL(102),

	// alipay scan pay
	TYPE_ALI_SCAN(1001),
	// wechat scan pay
	TYPE_WECHAT_SCAN(1002),

	TYPE_ALI_SIGN_CONTRACT(1003),

    // douyin pay
    TYPE_DOUYIN(100033),
    // douyin cloud game pay
    TYPE_DOUYIN_CLOUD_GAME(600033),
	// oppo pay
	TYPE_OPPO(100046),
	// honor pay
	TYPE_HONOR(100048),
	// xiaomi pay
	TYPE_XIAOMI(100049),
	// vivo pay
	TYPE_VIVO(100050),
	// ruStore pay
	TYPE_RU_STORE(100052),
	// 联运华为pay
	TYPE_UNI_HUAWEI(100059),
	// 联运 oppo、vivo、荣耀、小米 pay
	TYPE_UNI_OPPO(100060),
	TYPE_UNI_VIVO(100056),
	TYPE_UNI_HONOR(100061),
	TYPE_UNI_MI(100058),
	// 联运 taptap pay
	TYPE_UNI_TAPTAP(-101)

	;

	private int payType;

	private PayType(int type) {
		this.payType = type;
	}

	public int getPayType() {
		return this.payType;
	}

	/**
	 * The codes are unique, so at most one constant matches. Unknown codes return null.
	 */
	public static PayType parseValue(int type) {
		PayType[] values = PayType.values();
		if (values == null) {
			return null;
		}
		
		for (PayType item : values) {
			if (item.getPayType() == type) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A null, non-numeric, padded or out-of-int-range string throws on the first parse, so the
	 * loop stops and null is returned.
	 */
	public static PayType parseValue(String value) {

		PayType[] values = PayType.values();

		for (PayType item : values) {
			try {
				if (item.getPayType() == Integer.parseInt(value)) {
					return item;
				}
			} catch (Exception e) {
				// 非数字字符串无法匹配任何支付类型
				break;
			}

		}
		return null;
	}

}
