package com.alipay.sdk.app;

/** Sets what the Alipay stand-in answers, for tests only: paid, or back to its unpaid answer. */
public class PayTaskAnswer {

	private static final String UNPAID = PayTask.answer;

	/** Every payment from now on answers paid (resultStatus 9000). */
	public static void paid() {
		PayTask.answer = "resultStatus={9000};memo={};result={success=\"true\"}";
	}

	/** Back to the stand-in's own answer: never paid. */
	public static void unpaid() {
		PayTask.answer = UNPAID;
	}
}
