/*
 * Converts a SourceItem to and from JSON by hand. serialize writes one key for the stream type,
 * then the metadata, subtitle tracks, thumbnail URL, Widevine settings, VR settings and codec
 * priorities. deserialize builds the item from the first of dash, hls, smooth or progressive it
 * finds, then applies each optional key that is present. Subtitle tracks, headers, VR settings and
 * codec priorities go through the Gson context, so their own adapters apply.
 */
package com.bitmovin.player.json;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.HLSSource;
import com.bitmovin.player.config.media.ProgressiveSource;
import com.bitmovin.player.config.media.SmoothSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.config.vr.VRConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The JSON form of a source item:
 * {"dash"|"hls"|"smooth": url, "progressive": [url, ...], "title", "description", "poster",
 * "persistentPoster", "subtitleTracks": [...], "thumbnailTrack": url,
 * "drm": {"widevine": {"licenseUrl", "httpHeaders"}}, "vr": {...}, "videoCodecPriority",
 * "audioCodecPriority"}. Only the source item's own fields are written, also for subclasses.
 */
public class SourceItemAdapter implements JsonSerializer<SourceItem>, JsonDeserializer<SourceItem>
{
    /**
     * Generic types cannot be given as a class literal, so these tokens carry the list and map
     * element types to the context.
     */
    private static final Type SUBTITLE_TRACKS = new TypeToken<List<SubtitleTrack>>() {}.getType();
    private static final Type HEADERS = new TypeToken<Map<String, String>>() {}.getType();

    @Override
    public JsonElement serialize(SourceItem item, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject json = new JsonObject();
        // Exactly one of the four source keys is written, matching the item's type; a progressive
        // item lists all its progressive URLs in order.
        switch (item.getType())
        {
            case DASH:
                json.addProperty("dash", item.getDashSource().getUrl());
                break;
            case HLS:
                json.addProperty("hls", item.getHlsSource().getUrl());
                break;
            case SMOOTH:
                json.addProperty("smooth", item.getSmoothSource().getUrl());
                break;
            case PROGRESSIVE:
                JsonArray progressive = new JsonArray();
                for (ProgressiveSource source : item.getProgressiveSources())
                {
                    progressive.add(source.getUrl());
                }
                json.add("progressive", progressive);
                break;
        }
        // A null title or description is written as a JSON null, which getString reads back as
        // null.
        json.addProperty("title", item.getTitle());
        json.addProperty("description", item.getDescription());
        if (item.getPosterSource() != null)
        {
            json.addProperty("poster", item.getPosterSource().getUrl());
        }
        // Written even when there is no poster; the reader looks at it only when "poster" is
        // present.
        json.addProperty("persistentPoster", item.isPosterPersistent());
        json.add("subtitleTracks", context.serialize(item.getSubtitleTracks(), SUBTITLE_TRACKS));
        if (item.getThumbnailTrack() != null)
        {
            json.addProperty("thumbnailTrack", item.getThumbnailTrack().getUrl());
        }
        // Only Widevine configurations are written, under "widevine"; a later one replaces an
        // earlier one, and "drm" is written as an empty object when there are none.
        JsonObject drm = new JsonObject();
        for (DRMConfiguration configuration : item.getDrmConfigurations())
        {
            if (configuration instanceof WidevineConfiguration)
            {
                JsonObject widevine = new JsonObject();
                widevine.addProperty("licenseUrl", configuration.getLicenseUrl());
                widevine.add("httpHeaders", context.serialize(configuration.getHttpHeaders(), HEADERS));
                drm.add("widevine", widevine);
            }
        }
        json.add("drm", drm);
        // Handed to the context without a type, so the runtime class of each value decides how it
        // is written.
        json.add("vr", context.serialize(item.getVrConfiguration()));
        json.add("videoCodecPriority", context.serialize(item.getVideoCodecPriority()));
        json.add("audioCodecPriority", context.serialize(item.getAudioCodecPriority()));
        return json;
    }

    @Override
    public SourceItem deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        // The check compares the type by identity, so a request for a subclass or a generic type
        // is refused rather than read as a plain SourceItem.
        if (typeOfT != SourceItem.class)
        {
            throw new JsonParseException("Only a plain SourceItem can be read from JSON, not " + typeOfT);
        }
        JsonObject json = element.getAsJsonObject();
        SourceItem item;
        // The keys are tried in this order and the first one found wins; for example, {"hls":
        // "a.m3u8", "dash": "b.mpd"} gives a DASH item. A null or non-primitive value makes
        // getAsString throw.
        if (json.has("dash"))
        {
            item = new SourceItem(new DASHSource(json.get("dash").getAsString()));
        }
        else if (json.has("hls"))
        {
            item = new SourceItem(new HLSSource(json.get("hls").getAsString()));
        }
        else if (json.has("smooth"))
        {
            item = new SourceItem(new SmoothSource(json.get("smooth").getAsString()));
        }
        else if (json.has("progressive"))
        {
            List<ProgressiveSource> sources = new ArrayList<>();
            for (JsonElement url : json.getAsJsonArray("progressive"))
            {
                // Each array entry becomes one ProgressiveSource, in array order.
                sources.add(new ProgressiveSource(url.getAsString()));
            }
            item = new SourceItem(sources);
        }
        else
        {
            throw new JsonParseException("A source needs one of dash, hls, smooth or progressive");
        }
        item.setTitle(getString(json, "title"));
        item.setDescription(getString(json, "description"));
        if (json.has("poster"))
        {
            // persistentPoster counts only when it is present and true; without "poster", both
            // keys are ignored.
            item.setPosterImage(json.get("poster").getAsString(),
                    json.has("persistentPoster") && json.get("persistentPoster").getAsBoolean());
        }
        if (json.has("subtitleTracks"))
        {
            // Each track is added through addSubtitleTrack, in array order.
            List<SubtitleTrack> tracks = context.deserialize(json.get("subtitleTracks"), SUBTITLE_TRACKS);
            for (SubtitleTrack track : tracks)
            {
                item.addSubtitleTrack(track);
            }
        }
        if (json.has("thumbnailTrack"))
        {
            item.setThumbnailTrack(json.get("thumbnailTrack").getAsString());
        }
        // Only a "widevine" entry under "drm" is read; its licenseUrl is required, and the headers
        // stay unset when "httpHeaders" is absent.
        if (json.has("drm") && json.getAsJsonObject("drm").has("widevine"))
        {
            JsonObject widevine = json.getAsJsonObject("drm").getAsJsonObject("widevine");
            WidevineConfiguration configuration = new WidevineConfiguration(widevine.get("licenseUrl").getAsString());
            if (widevine.has("httpHeaders"))
            {
                configuration.setHttpHeaders(context.<Map<String, String>>deserialize(widevine.get("httpHeaders"), HEADERS));
            }
            item.addDRMConfiguration(configuration);
        }
        // A vr value that is not an object, such as null, leaves the item's VR setting as the
        // SourceItem constructor set it.
        if (json.has("vr") && json.get("vr").isJsonObject())
        {
            item.setVrConfiguration(context.<VRConfiguration>deserialize(json.get("vr"), VRConfiguration.class));
        }
        // Both codec priorities are set even when their keys are absent; in that case json.get
        // hands null to the context.
        item.setVideoCodecPriority(context.<String[]>deserialize(json.get("videoCodecPriority"), String[].class));
        item.setAudioCodecPriority(context.<String[]>deserialize(json.get("audioCodecPriority"), String[].class));
        return item;
    }

    private static String getString(JsonObject json, String key)
    {
        // Gives null for a missing key or a JSON null; a number or boolean comes back as its text,
        // for example 3 as "3".
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
