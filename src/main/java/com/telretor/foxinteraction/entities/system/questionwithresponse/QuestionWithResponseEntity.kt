/*
 * Pairs a question text with its response text and implements Serializable. The constructor
 * defaults allow the empty instance that the parser fills.
 */
package com.telretor.foxinteraction.entities.system.questionwithresponse

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class QuestionWithResponseEntity(
        @SerializedName("des_question")
        var desQuestion: String? = null,
        @SerializedName("des_response")
        var desResponse: String? = null
): Serializable {

    override fun toString(): String {
        return "QuestionWithResponse(desQuestion=$desQuestion, desResponse=$desResponse)"
    }

    /**
     * Column names used by the parser; they match the Gson keys.
     */
    companion object {
        val COLUMN_DES_QUESTION          = "des_question"
        val COLUMN_DES_RESPONSE          = "des_response"
    }

}
