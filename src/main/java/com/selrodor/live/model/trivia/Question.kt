package com.selrodor.live.model.trivia

import com.google.gson.annotations.SerializedName

/**
 * One entry of a trivia game's "triviaQuestions"; correctAnswer is the index into answers.
 */
data class Question(
    @SerializedName("question") val question: String = "",
    @SerializedName("answers") val answers: List<String> = emptyList(),
    @SerializedName("correctAnswer") val correctAnswer: Int = 0
)
