// Stand-in for the GalleryFinal library's FunctionConfig: whether a single pick goes through the
// device's crop app (square) before it is handed back.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
	private final boolean enableCrop;

	public FunctionConfig(boolean enableCrop) {
		this.enableCrop = enableCrop;
	}

	public boolean isEnableCrop() {
		return enableCrop;
	}
}
