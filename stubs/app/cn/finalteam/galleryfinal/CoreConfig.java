// Stand-in for the GalleryFinal library's CoreConfig: the context pickers start from and the
// function settings.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
	private final Context context;
	private final FunctionConfig functionConfig;

	public CoreConfig(Context context, FunctionConfig functionConfig) {
		this.context = context;
		this.functionConfig = functionConfig;
	}

	public Context getContext() {
		return context;
	}

	public FunctionConfig getFunctionConfig() {
		return functionConfig;
	}
}
