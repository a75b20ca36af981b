/*
 * Contract for an ad network: initialise with context, config and network data, cache video, then
 * play it.
 */
package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

/*
 *AdNetwork interface
 */
public interface AdNetwork {

	void cacheVideo(Network network) throws Exception;

	void playVideo();

	void initNetwork(Context context, PokktConfig config, Network network)
			throws Exception;

}
