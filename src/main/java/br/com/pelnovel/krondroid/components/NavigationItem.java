package br.com.pelnovel.krondroid.components;

/**
 * Item do menu deslizante: recursos do titulo (string) e do icone (drawable) de uma tela.
 */
public class NavigationItem {
	private int title;
	private int icon;

	public NavigationItem(int titleRes, int iconRes) {
		title = titleRes;
		icon = iconRes;
	}

	public int getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}
}
