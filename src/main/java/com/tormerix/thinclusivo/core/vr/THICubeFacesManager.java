package com.tormerix.thinclusivo.core.vr;

import android.content.Context;
import android.graphics.Bitmap;

import com.panoramagl.PLImage;
import com.panoramagl.PLTexture;
import com.tormerix.thinclusivo.core.thidatamanager.manager.THIDataProvider;
import com.tormerix.thinclusivo.core.thidatamanager.thidatamodel.THIRoomMap;
import com.tormerix.thinclusivo.core.utils.THIFileUtils;

import java.util.ArrayList;

/**
 * Loads the six cube faces of a POI's 360 room: the first six ImgPaths of the room Map (in the
 * packet's media/maps), in the order Left, Front, Right, Back, Up, Down, the order in which
 * THISala360Activity hands the textures to changeFaceTextures. If the room has fewer than six
 * images or one does not load, images, the PLImages and the textures stay null.
 */
public class THICubeFacesManager {

	private static final int NUM_FACES = 6;

	public Bitmap[] images = null;

	public PLTexture[] plImageTextures = null;

	private PLImage[] plImages = null;

	public THICubeFacesManager(int packetId, int poiId, Context context) {
		THIRoomMap map = THIDataProvider.getInfoObjectForPacket(packetId, poiId).getRoomMap();
		ArrayList<String> paths = map.getImgPaths();
		if (paths.size() < NUM_FACES)
			return;
		images = THIFileUtils.get360Images(packetId, context, paths.subList(0, NUM_FACES).toArray(new String[NUM_FACES]));
		if (images == null)
			return;
		plImages = new PLImage[NUM_FACES];
		plImageTextures = new PLTexture[NUM_FACES];
		for (int i = 0; i < NUM_FACES; i++) {
			plImages[i] = new THIPLImage(images[i]);
			plImageTextures[i] = PLTexture.textureWithImage(plImages[i]);
		}
	}

	public PLImage[] getPLImagesForLanguage() {
		return plImages;
	}

	public PLTexture[] getPLImageTexturesForLanguage() {
		return plImageTextures;
	}
}
