package com.linecorp.common.android.growthy;

public final class R {
	// 외부 클래스 생성 금지 : 기본생성자 를 private로 선언.
	// External classes prohibit creating: Default constructor declared as private.
	private R(){}
}
