package com.samsung.android.gearoplugin.service.Util;

import android.support.v4.content.FileProvider;

/**
 * The file provider under the authority (package name).GearFT, with the paths of
 * res/xml/gear_ft_file_paths.xml: downloaded apks are handed to the package installer through it.
 * A class of its own because the eSIM provider already names FileProvider in the manifest, and the
 * platform keeps only one provider per class.
 */
public class GearFTFileProvider extends FileProvider {
}
