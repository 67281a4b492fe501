/*
 * Classifies SE-LA initialization outcomes and SDK result codes. The lookup functions map an
 * exception class name or an integer code to an enum value and fall back to UNEXPECTED, so
 * unrecognized input never yields null.
 */
package com.lanretix.auuqcommon.const_

/**
 * SE-LA 初期化結果の種別。例外のクラス名から引く。
 */
enum class SELaInitResultId(val exceptionName: String?) {
    /**
     * exceptionName is null here and the lookup skips null names, so getByExceptionName never
     * returns SUCCESS; a null name also ends at UNEXPECTED.
     */
    SUCCESS(null),
    NOT_INITIALIZED("NotInitializedException"),
    UNEXPECTED("UnexpectedException");

    companion object {
        /**
         * 例外のクラス名に対応する種別。該当がなければ UNEXPECTED。
         */
        fun getByExceptionName(name: String?): SELaInitResultId =
            values().firstOrNull { it.exceptionName != null && it.exceptionName == name } ?: UNEXPECTED
    }
}

/**
 * SE-LA 初期化の結果。
 */
data class SELaInitResult(val resultId: SELaInitResultId, val exception: Exception? = null)

/**
 * SE-LA API の結果。code は SDK の結果コード。
 */
enum class SELaResult(val code: Int) {
    SUCCESS(0),
    CANCELED(1),
    UNEXPECTED(-1);

    /**
     * Example: 0 gives SUCCESS, 1 gives CANCELED, and 5 gives UNEXPECTED.
     */
    companion object {
        /**
         * 結果コードに対応する結果。該当がなければ UNEXPECTED。
         */
        fun getByCode(code: Int): SELaResult = values().firstOrNull { it.code == code } ?: UNEXPECTED
    }
}
