/*
 * Maps QuestionWithResponseEntity to and from database rows through companion functions, so
 * callers need no parser instance. Column names come from the entity's constants, which keeps
 * reads and writes in step.
 */
package com.telretor.foxinteraction.entities.system.questionwithresponse

import android.content.ContentValues
import android.database.Cursor

class QuestionWithResponseEntityParser {
    companion object {

        /**
         * Reads the row the cursor currently points at, so the caller must position the cursor
         * first, for example with moveToNext.
         */
        fun fromCursor(cursor: Cursor): QuestionWithResponseEntity {
            val questionWithResponseEntity = QuestionWithResponseEntity()
            questionWithResponseEntity.desQuestion = cursor.getString(cursor.getColumnIndex(QuestionWithResponseEntity.COLUMN_DES_QUESTION))
            questionWithResponseEntity.desResponse = cursor.getString(cursor.getColumnIndex(QuestionWithResponseEntity.COLUMN_DES_RESPONSE))
            return questionWithResponseEntity
        }

        /**
         * Null texts are put as null values rather than skipped, so both keys are always present.
         */
        fun toContentValues(questionWithResponseEntity: QuestionWithResponseEntity): ContentValues {
            val values = ContentValues()
            values.put(QuestionWithResponseEntity.COLUMN_DES_QUESTION, questionWithResponseEntity.desQuestion)
            values.put(QuestionWithResponseEntity.COLUMN_DES_RESPONSE, questionWithResponseEntity.desResponse)
            return values
        }

    }
}
