// Stand-in for the GalleryFinal library's PhotoInfo: the path of one picked or captured picture.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
	private String photoPath;

	public PhotoInfo(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoPath() {
		return photoPath;
	}
}
