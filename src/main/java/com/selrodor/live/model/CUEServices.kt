/*
 * Groups the services of the data by kind as Gson reads them. The constructor defaults each list
 * to empty and the sections to null.
 */
package com.selrodor.live.model

import com.google.gson.annotations.SerializedName
import com.selrodor.live.model.lightshow.LightShow
import com.selrodor.live.model.selfiecam.SelfieCam
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.model.upn.CUEUpnContainer

data class CUEServices(
    @SerializedName("lightShows") val lightShows: List<LightShow> = emptyList(),
    @SerializedName("selfieCams") val selfieCams: List<SelfieCam> = emptyList(),
    @SerializedName("triviaGames") val triviaGames: List<TriviaGame> = emptyList(),
    @SerializedName("upns") val upns: List<CUEUpnContainer> = emptyList(),
    @SerializedName("sections") val sections: Array<String>? = null
) {
    /**
     * A new sorted copy on each read. For example, ["B", "A"] gives ["A", "B"]. Null when sections
     * is null.
     */
    val sortedSections: Array<String>?
        get() = sections?.sortedArray()
}
