/*
 * Tracks which title belongs to the current menu panel and keeps two registries, one for titles
 * and one for panels, in the companion object. These registries are shared by every UiState
 * instance. setMenuState records the id of the top panel, and title looks that id up among
 * registered titles, so it stays null until a matching title has been added.
 */
package ly.img.android.pesdk.ui.model.state

import assetmap.AssetMap
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import paneldata.PanelData
import paneldata.TitleData

class UiState : ImglyState() {
    private var titleId: String? = null

    val title: TitleData?
        get() = titleId?.let { titleAssets.find(it)}

    fun setMenuState(menuState: UiStateMenu) {
        titleId = menuState.getCurrentPanel().id
    }

    companion object {
        private val titleAssets = AssetMap(TitleData::class.java)
        private val panelAssets = AssetMap(PanelData::class.java)

        @JvmStatic
        fun addPanel(panel: PanelData): AssetMap<PanelData> =
                panelAssets.add(panel)

        @JvmStatic
        fun addTitle(title: TitleData): AssetMap<TitleData> =
                titleAssets.add(title)

        @JvmStatic
        fun findPanel(id: String): PanelData? = panelAssets.find(id)
    }
}
