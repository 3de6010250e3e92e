/*
 * Maps an error code to the message to show. Code 400 and five six-digit codes all return one
 * fixed text, and any other code returns the caller's msg unchanged.
 */
package com.jaltelio.company_client.data

class ExceptionHandler {

    companion object {
        fun handleException(code: Int, msg: String): String {
            // This local shadows the parameter so the when branches can reassign it.
            var msg = msg
            when(code) {
                400 -> {
                    msg = "业务操作失败，请联系管理员"
                }
                400000 ->{
                    msg = "业务操作失败，请联系管理员"
                }
                400001 ->{
                    msg = "业务操作失败，请联系管理员"
                }
                400102 ->{
                    msg = "业务操作失败，请联系管理员"
                }
                400103 ->{
                    msg = "业务操作失败，请联系管理员"
                }
                400104 ->{
                    msg = "业务操作失败，请联系管理员"
                }

            }
            return msg
        }
    }
}
