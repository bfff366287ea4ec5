/*
 * Turns heard trigger tones into CUETone values published as LiveData. Three trigger sources
 * report through one shared listener, which resolves each tone with resolveTone and sets the
 * result. The sources start when the LiveData becomes active and stop when it becomes inactive.
 * Each data update rebuilds the trigger-to-service maps, indexes services by id and re-registers
 * demo triggers, all of which resolveTone reads. Until data arrives, every tone except a live-mode
 * one therefore resolves to an empty tone.
 */
package ccue;

import androidx.lifecycle.Observer;
import kotlin.collections.SetsKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.selrodor.cue.R;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ToneLiveData extends MediatorLiveData
{
	
	public static final Companion companion = new Companion((DefaultConstructorMarker) null);
	public final Context appContext;
	public final HeardTriggerListener triggerListener;
	public final ToneStore toneStore;
	public final ToneCooldownStore cooldownStore;
	public final LightShowMapper lightShowMapper;
	public final SelfieCamMapper selfieCamMapper;
	public final TriviaMapper triviaMapper;
	public final UpnMapper upnMapper;
	/**
	 * Trigger-to-service maps: they start empty, are replaced whole on each data update and are
	 * kept non-null.
	 */
	public Map lightShowsByTrigger;
	public Map selfieCamsByTrigger;
	public Map triviaGamesByTrigger;
	public Map upnContainersByTrigger;
	/**
	 * Services keyed by service id, filled by indexServices and read by processLightShowTone;
	 * entries here are only added or overwritten.
	 */
	public final SparseArray servicesById;
	/**
	 * Maps a demo trigger to its service, rebuilt by registerDemoTriggers and checked before the
	 * regular maps so a demo trigger yields a demo tone.
	 */
	public final Map demoTriggerables;
	/**
	 * Demo trigger strings from resources; a trigger in this set with no registered demo service
	 * resolves to an empty tone.
	 */
	public final Set demoTriggers;
	public CUEData currentData;
	/**
	 * The three trigger sources, all reporting through triggerListener.
	 */
	public final List sources;
	public final Observer dataObserver;
	
	/**
	 * Resolves a trigger in a fixed order: empty trigger, live mode, demo services, other demo
	 * triggers, then the upn, trivia, light show and selfie cam maps. An unknown trigger gives an
	 * empty tone. A service found outside its show time gives an ignored tone and clears all
	 * cooldowns; otherwise the tone is recorded unless it is a demo tone or came from the
	 * unrecorded source.
	 */
	public final CUETone resolveTone(ToneCooldownStore.TriggerEvent event, TriggerSource source)
	{
		String triggerValue = event.tone();
		if (TextUtils.isEmpty(triggerValue))
		{
			CUETone emptyTone = CUETone.empty("");
			Intrinsics.checkExpressionValueIsNotNull(emptyTone, "empty(...)");
			return emptyTone;
		}
		// Mode 2 returns a live tone at once, skipping demo lookup, cooldowns and show-time
		// checks.
		if (2 == event.mode())
		{
			CUETone liveTone = CUETone.live(triggerValue);
			Intrinsics.checkExpressionValueIsNotNull(liveTone, "live(...)");
			return liveTone;
		}
		long latency = event.latency();
		long timestamp = event.timestamp();
		if (this.demoTriggerables.containsKey(triggerValue))
		{
			CUETriggerable demoService = (CUETriggerable) this.demoTriggerables.get(triggerValue);
			if (demoService == null)
			{
				CUETone emptyTone = CUETone.empty(triggerValue);
				Intrinsics.checkExpressionValueIsNotNull(emptyTone, "empty(...)");
				return emptyTone;
			}
			CUETone demoTone = CUETone.demo(demoService, triggerValue, latency, timestamp);
			Intrinsics.checkExpressionValueIsNotNull(demoTone, "demo(...)");
			return demoTone;
		}
		if (this.demoTriggers.contains(triggerValue))
		{
			CUETone emptyTone = CUETone.empty(triggerValue);
			Intrinsics.checkExpressionValueIsNotNull(emptyTone, "empty(...)");
			return emptyTone;
		}
		Pair resolved;
		if (this.upnContainersByTrigger.containsKey(triggerValue))
		{
			CUEUpnContainer container = (CUEUpnContainer) this.upnContainersByTrigger.get(triggerValue);
			// A key that maps to null throws here, while a trigger found in no map returns an
			// empty tone.
			if (container == null)
			{
				throw new RuntimeException("Fail to find service for tone=" + triggerValue);
			}
			long cooldown = container.getUpn().getCooldown();
			long now = System.currentTimeMillis();
			boolean hasCooldown;
			if (cooldown > 0L)
			{
				hasCooldown = true;
			}
			else
			{
				hasCooldown = false;
			}
			// Drop repeats of the same trigger while its cooldown is still running
			long lastTriggered = this.cooldownStore.lastTriggerTime(triggerValue);
			// Example: with a cooldown of 30000 ms and a last trigger at 100000, a trigger at
			// 120000 gives 20000 < 30000 and so an empty tone; a trigger at 130000 passes and
			// 130000 is stored. A stored time of 0, or a cooldown of 0 or less, never blocks.
			if (lastTriggered > 0L && (hasCooldown && now - lastTriggered < cooldown))
			{
				CUETone emptyTone = CUETone.empty(triggerValue);
				Intrinsics.checkExpressionValueIsNotNull(emptyTone, "empty(...)");
				return emptyTone;
			}
			// Only upns with a cooldown store their trigger time. The time is saved before the
			// show-time check below, which clears the whole store if the upn is outside its show
			// time.
			if (hasCooldown)
			{
				this.cooldownStore.saveTriggerTime(triggerValue, now);
			}
			resolved = new Pair(container, CUETone.fromTrigger(container, triggerValue, latency, timestamp));
		}
		else if (this.triviaGamesByTrigger.containsKey(triggerValue))
		{
			TriviaGame game = (TriviaGame) this.triviaGamesByTrigger.get(triggerValue);
			if (game == null)
			{
				throw new RuntimeException("Fail to find service for tone=" + triggerValue);
			}
			resolved = new Pair(game, CUETone.fromTrigger(game, triggerValue, latency, timestamp));
		}
		else if (this.lightShowsByTrigger.containsKey(triggerValue))
		{
			LightShow show = (LightShow) this.lightShowsByTrigger.get(triggerValue);
			if (show == null)
			{
				throw new RuntimeException("Fail to find service for tone=" + triggerValue);
			}
			resolved = new Pair(show, CUETone.fromTrigger(show, triggerValue, latency, timestamp));
		}
		else
		{
			// Triggers found in none of the four maps resolve to an empty tone.
			if (!this.selfieCamsByTrigger.containsKey(triggerValue))
			{
				CUETone emptyTone = CUETone.empty(triggerValue);
				Intrinsics.checkExpressionValueIsNotNull(emptyTone, "empty(...)");
				return emptyTone;
			}
			SelfieCam cam = (SelfieCam) this.selfieCamsByTrigger.get(triggerValue);
			if (cam == null)
			{
				throw new RuntimeException("Fail to find service for tone=" + triggerValue);
			}
			resolved = new Pair(cam, CUETone.fromTrigger(cam, triggerValue, latency, timestamp));
		}
		CUETriggerable service = (CUETriggerable) resolved.getFirst();
		CUETone tone = (CUETone) resolved.getSecond();
		ShowTimeChecker checker = ShowTimeChecker.instance;
		Intrinsics.checkNotNull(tone);
		// The show-time check covers only tones from the four service maps; demo, live and empty
		// tones have already returned.
		if (checker.isOutsideShowTime(service, tone))
		{
			AppLogger.INSTANCE.info("CUEToneLiveData", "Trigger is ignored as far it is ourside the show time", null);
			this.cooldownStore.clear();
			CUETone ignoredTone = CUETone.ignore(service, triggerValue);
			Intrinsics.checkExpressionValueIsNotNull(ignoredTone, "ignore(...)");
			return ignoredTone;
		}
		// A null source, as passed by processTone, is not an UnrecordedTriggerSource, so such
		// tones are recorded.
		if (!tone.isDemo() && !(source instanceof UnrecordedTriggerSource))
		{
			this.toneStore.record(tone);
		}
		return tone;
	}
	
	/**
	 * Handles each emission from an observed data source. A null emission is logged as failed and
	 * ignored, and data without services is stored as current but changes nothing else. Otherwise
	 * the sources see the data first, and then the tone store, maps, id index and demo triggers
	 * are refreshed. registerDemoTriggers must come after the maps because it looks services up in
	 * them.
	 */
	public static final void onDataUpdated(ToneLiveData owner, CUEData data)
	{
		Intrinsics.checkParameterIsNotNull(owner, "this$0");
		AppLogger.INSTANCE.debug("CUEToneLiveData", "CUEData update " + (data != null ? "successful" : "failed"), null);
		
		if (data == null)
		{
			return;
		}
		owner.currentData = data;
		
		CUEServices services = data.getServices();
		if (services == null)
		{
			return;
		}
		
		Iterator iterator = owner.sources.iterator();
		
		while (iterator.hasNext())
		{
			TriggerSource source = (TriggerSource) iterator.next();
			source.onData(data);
		}
		
		owner.toneStore.update(data);
		Map mapped = owner.lightShowMapper.mapLightShows(data);
		// A mapper that returns null leaves an empty map, keeping the maps non-null for
		// resolveTone.
		owner.lightShowsByTrigger = mapped == null ? MapsKt.emptyMap() : mapped;
		mapped = owner.selfieCamMapper.mapSelfieCams(data);
		owner.selfieCamsByTrigger = mapped == null ? MapsKt.emptyMap() : mapped;
		mapped = owner.triviaMapper.mapTriviaGames(data);
		owner.triviaGamesByTrigger = mapped == null ? MapsKt.emptyMap() : mapped;
		mapped = owner.upnMapper.mapUpns(data);
		owner.upnContainersByTrigger = mapped == null ? MapsKt.emptyMap() : mapped;
		owner.indexServices(services.getLightShows());
		owner.indexServices(services.getSelfieCams());
		owner.indexServices(services.getTriviaGames());
		owner.indexServices(services.getUpns());
		owner.registerDemoTriggers(data);
	}
	
	/**
	 * Looks the tone up in the map for the given mode and registers the service found as a demo
	 * triggerable. If the tone is null or not found, it retries once with nextTrigger, passing
	 * null as the next fallback so the recursion stops after one step. Any mode other than light
	 * show, selfie cam or trivia registers nothing.
	 */
	public final void registerDemoTrigger(int mode, String tone, String nextTrigger)
	{
		if (tone != null)
		{
			CUETriggerable triggerable;
			if (mode != CUEFragmentManager.TYPE_LIGHT_SHOW)
			{
				if (mode != CUEFragmentManager.TYPE_SELFIE_CAM)
				{
					if (mode != CUEFragmentManager.TYPE_TRIVIA)
					{
						return;
					}
					
					triggerable = (CUETriggerable) this.triviaGamesByTrigger.get(tone);
				}
				else
				{
					triggerable = (CUETriggerable) this.selfieCamsByTrigger.get(tone);
				}
			}
			else
			{
				triggerable = (CUETriggerable) this.lightShowsByTrigger.get(tone);
			}
			if (triggerable != null)
			{
				demoTriggerables.put(tone, triggerable);
			}
			else if (nextTrigger != null)
			{
				registerDemoTrigger(mode, nextTrigger, null);
			}
		}
		else if (nextTrigger != null)
		{
			registerDemoTrigger(mode, nextTrigger, null);
			return;
		}
		
	}
	
	/**
	 * Stores each triggerable under its service id; the put sits in the loop's update clause, so
	 * it runs after each element is read. A null list is ignored, and a later service with the
	 * same id replaces an earlier one.
	 */
	public final void indexServices(List list)
	{
		
		if (list == null)
		{
			return;
		}
		
		CUETriggerable triggerable;
		for (Iterator iterator = list.iterator(); iterator.hasNext();
			 servicesById.put(triggerable.getService().getId(), triggerable))
		{
			triggerable = (CUETriggerable) iterator.next();
		}
		
	}
	
	/**
	 * Clears the demo map, then registers one demo trigger per service kind, each with a resource
	 * string as the fallback for a missing or unmapped trigger.
	 */
	public final void registerDemoTriggers(CUEData data)
	{
		demoTriggerables.clear();
		Resources resources = appContext.getResources();
		String fallback = resources.getString(R.string.cue_demo_ls_trigger_03);
		Intrinsics.checkExpressionValueIsNotNull(fallback, "getString(...)");
		registerDemoTrigger(CUEFragmentManager.TYPE_LIGHT_SHOW, data.getDemoTriggerLightShow(), fallback);
		fallback = resources.getString(R.string.cue_demo_sc_trigger_03);
		Intrinsics.checkExpressionValueIsNotNull(fallback, "getString(...)");
		registerDemoTrigger(CUEFragmentManager.TYPE_SELFIE_CAM, data.getDemoTriggerLightShow(), fallback);
		fallback = resources.getString(R.string.cue_demo_trivia_trigger_03);
		Intrinsics.checkExpressionValueIsNotNull(fallback, "getString(...)");
		registerDemoTrigger(CUEFragmentManager.TYPE_TRIVIA, data.getDemoTriggerLightShow(), fallback);
	}
	
	/**
	 * Every added source feeds dataObserver, so each emission passes through onDataUpdated.
	 */
	public final void observeSource(LiveData source)
	{
		Intrinsics.checkParameterIsNotNull(source, "source");
		addSource(source, dataObserver);
	}
	
	/**
	 * Resolves a tone given directly, as mode 0 with zero latency and the current time and with a
	 * null source, so it is recorded unless it is a demo tone.
	 */
	public final void processTone(String tone)
	{
		Intrinsics.checkParameterIsNotNull(tone, "tone");
		AppLogger.INSTANCE.debug("CUEToneLiveData", "processTone(" + tone + ')', null);
		
		ToneCooldownStore.TriggerEvent event = new ToneCooldownStore.TriggerEvent(0, tone, 0L, System.currentTimeMillis());
		CUETone resolved = resolveTone(event, null);
		setValue(resolved);
	}
	
	/**
	 * Does nothing for an unindexed id. Otherwise it publishes a light-show tone built from the
	 * service id, an empty trigger and the service type, bypassing resolveTone, cooldowns and
	 * show-time checks.
	 */
	public final void processLightShowTone(int lightShowId)
	{
		AppLogger.INSTANCE.debug("CUEToneLiveData", "processToneFromLightShow(" + lightShowId + ')', null);
		
		CUETriggerable triggerable = (CUETriggerable) servicesById.get(lightShowId);
		if (triggerable == null)
		{
			return;
		}
		else
		{
			AppLogger.INSTANCE.debug("CUEToneLiveData", "start service from LS (" + lightShowId + ')', null);
			
			CUETone lightShowTone = CUETone.fromLightShow(triggerable.getService().getId(), "", triggerable.getType());
			setValue(lightShowTone);
			return;
		}
	}
	
	/**
	 * Resolves the trigger as processTone does, with the same cooldown, show-time and recording
	 * effects, but publishes a light-show tone built only from the resolved tone's id and type.
	 */
	public final void processLightShowTrigger(String trigger)
	{
		Intrinsics.checkParameterIsNotNull(trigger, "trigger");
		AppLogger.INSTANCE.debug("CUEToneLiveData", "processTriggerFromLightShow(" + trigger + ')', null);
		ToneCooldownStore.TriggerEvent event = new ToneCooldownStore.TriggerEvent(0, trigger, 0L, System.currentTimeMillis());
		CUETone tone = resolveTone(event, null);
		CUETone lightShowTone = CUETone.fromLightShow(tone.getId(), "", tone.getType());
		setValue(lightShowTone);
	}
	
	public final void clearCooldowns()
	{
		cooldownStore.clear();
	}
	
	@Override
	public void onActive()
	{
		AppLogger.INSTANCE.debug("CUEToneLiveData", "onActive()", null);
		// super runs before the sources start; onInactive stops them before super, mirroring
		// this order.
		super.onActive();
		Iterator iterator = sources.iterator();
		
		while (iterator.hasNext())
		{
			TriggerSource source = (TriggerSource) iterator.next();
			source.start();
		}
		
	}
	
	@Override
	public void onInactive()
	{
		AppLogger.INSTANCE.debug("CUEToneLiveData", "onInactive()", null);
		Iterator iterator = sources.iterator();
		
		while (iterator.hasNext())
		{
			TriggerSource source = (TriggerSource) iterator.next();
			source.stop();
		}
		
		super.onInactive();
	}
	
	/**
	 * The listener is assigned first because the sources built below are handed it and would
	 * otherwise receive null. Resources are read through the application context, while the stores
	 * and sources get the context as passed.
	 */
	public ToneLiveData(Context context)
	{
		super();
		this.triggerListener = new ToneLiveData.HeardTriggerListener();
		Intrinsics.checkParameterIsNotNull(context, "context");
		Context applicationContext = context.getApplicationContext();
		Intrinsics.checkExpressionValueIsNotNull(applicationContext, "getApplicationContext(...)");
		this.appContext = applicationContext;
		this.toneStore = new ToneStore(context);
		this.cooldownStore = new ToneCooldownStore(context);
		this.lightShowMapper = new LightShowMapper();
		this.selfieCamMapper = new SelfieCamMapper();
		this.triviaMapper = new TriviaMapper();
		this.upnMapper = new UpnMapper();
		this.lightShowsByTrigger = MapsKt.emptyMap();
		this.selfieCamsByTrigger = MapsKt.emptyMap();
		this.triviaGamesByTrigger = MapsKt.emptyMap();
		this.upnContainersByTrigger = MapsKt.emptyMap();
		this.servicesById = new SparseArray();
		this.demoTriggerables = new HashMap();
		String[] demoTriggers = this.appContext.getResources().getStringArray(R.array.cue_demo_triggers);
		Intrinsics.checkExpressionValueIsNotNull(demoTriggers, "getStringArray(...)");
		// Copying the demo triggers into a set collapses duplicate resource entries.
		this.demoTriggers = SetsKt.setOf(Arrays.copyOf(demoTriggers, demoTriggers.length));
		this.sources = CollectionsKt.listOf(new TriggerSource[]{new ToneTriggerSource(context, triggerListener), new ExternalTriggerSource(context,
				triggerListener), new UnrecordedTriggerSource(context, triggerListener)});
		this.dataObserver = data -> onDataUpdated(this, (CUEData) data);
	}
	
	public static final class Companion
	{
		
		public Companion()
		{
		}
		
		public Companion(DefaultConstructorMarker constructorMarker)
		{
			this();
		}
	}
	
	/**
	 * Shared callback for the three sources: it stamps each heard tone with the current time and
	 * resolves it with the reporting source, so the unrecorded source skips recording. It then
	 * publishes the result with setValue, which LiveData requires on the main thread.
	 */
	public final class HeardTriggerListener implements ToneLiveData.TriggerListener
	{
		@Override
		public void onTriggerHeard(int mode, String tone, long latency, TriggerSource listener)
		{
			Intrinsics.checkParameterIsNotNull(tone, "tone");
			
			AppLogger.INSTANCE.debug("CUEToneLiveData", "heardTrigger(" + tone + ", mode=" + mode + ", latency=" + latency + ", source=" + (listener != null ? listener.sourceName() : null) + ')', null);
			ToneCooldownStore.TriggerEvent event = new ToneCooldownStore.TriggerEvent(mode, tone, latency, System.currentTimeMillis());
			CUETone resolved = resolveTone(event, listener);
			ToneLiveData.this.setValue(resolved);
		}
		
		public HeardTriggerListener()
		{
		}
	}
	
	/**
	 * Contract the sources use to report a heard tone with its mode, latency and reporting source.
	 */
	public interface TriggerListener
	{
		void onTriggerHeard(int mode, String tone, long latency, TriggerSource source);
		
	}
}
