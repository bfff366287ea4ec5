/*
 * Builds sets of media URLs that a light show, selfie cam or trivia game needs and that are not
 * yet cached, and prefetches a given set one URL at a time. Each collect method returns a fresh
 * HashSet, so a URL that appears twice is downloaded once. prefetchUrls reports how many fetches
 * succeeded.
 */
package ccue;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;

import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CacheUtils
{
	
	public static final CacheUtils instance = new CacheUtils();
	
	/**
	 * Walks the flash sequence in order and skips null URLs and URLs already cached, so an empty
	 * sequence gives an empty set.
	 */
	public static final Set collectLightShowUrls(Context context, LightShow model)
	{
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(model, "lightShow");
		
		Set urls = new HashSet();
		
		for (Flash flash : model.getSequence())
		{
			String url = flash.getUrl();
			
			if (url != null && !ResourceUtils.isCached(context, url))
			{
				urls.add(url);
			}
		}
		
		return urls;
	}
	
	/**
	 * Null entries are skipped without being counted, and each failure is logged as a warning and
	 * not retried. For a set of three URLs where one fetch fails, the result is 2.
	 */
	public static final int prefetchUrls(Context context, Set urls)
	{
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(urls, "urls");
		
		int successCount = 0;
		
		Iterator iterator = urls.iterator();
		
		while (iterator.hasNext())
		{
			String url = (String) iterator.next();
			
			if (url == null)
			{
				continue;
			}
			
			if (ResourceUtils.prefetch(context, url))
			{
				++successCount;
				AppLogger.INSTANCE.debug("CUECacheUtils", "Pre-fetched success: " + url, null);
			}
			else
			{
				
				AppLogger.INSTANCE.warn("CUECacheUtils", "Pre-fetched failed: " + url, null);
			}
		}
		
		return successCount;
	}
	
	/**
	 * Unlike the filter URLs, the bottom image URL is added without a cache check. A null filter
	 * list returns a set holding only that URL.
	 */
	public static final Set collectSelfieCamUrls(Context context, SelfieCam model)
	{
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(model, "selfieCam");
		
		Set urls = new HashSet();
		
		String bottomImageUrl = model.getBottomImageUrl();
		Intrinsics.checkExpressionValueIsNotNull(bottomImageUrl, "getBottomImageUrl(...)");
		urls.add(bottomImageUrl);
		
		List filters = model.getFilters();
		if (filters == null)
		{
			return urls;
		}
		
		Iterator iterator = filters.iterator();
		
		while (iterator.hasNext())
		{
			Filter filter = (Filter) iterator.next();
			
			String url = filter.getUrl();
			if (url == null || ResourceUtils.isCached(context, url))
			{
				continue;
			}
			
			urls.add(url);
		}
		
		return urls;
	}
	
	/**
	 * Yields at most one URL: the sponsor image, and only when it is present and not yet cached.
	 */
	public static final Set collectTriviaUrls(Context context, TriviaGame model)
	{
		
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(model, "triviaGame");
		
		Set urls = new HashSet();
		
		String url = model.getSponsorImageURL();
		if (url == null)
		{
			return urls;
		}
		
		if (!ResourceUtils.isCached(context, url))
		{
			urls.add(url);
		}
		
		return urls;
	}
}
