/*
 * Requests the coin configuration for a user and turns the JSON reply into a CoinConfigResponse.
 * Parsing also writes shared state. The open_slot_machine flag is stored in GameAdPrefs. When that
 * flag is on, each home_banner entry becomes a ResourceItem. The resulting list is passed through
 * ResourceLoader together with the locally loaded sticker list and then handed to the
 * SelectionState singleton. Control runs from parseResponse to parseCoinConfig and then into these
 * stores, so every parsed reply can change the stored flag and the selection list.
 */
package com.torrorex.game.ad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.httplibrary.api.RequestParams;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.dispatch.ResourceLoader;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.util.ResourceUrls;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinConfigRequest extends ApiRequest {

    private Context context;

    public int userId;


    public CoinConfigRequest(Context context, int userId) {
        super(context);
        this.context = context;
        this.userId = userId;
        requestTag=10006;
        endpoint = "coin_config";
        fullUrl = ResourceUrls.getResUrl(context) + "api/artify/coin_config.php";
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = buildCommonParams();
        params.put("userid", userId);
        return params;
    }




    /**
     * Every key is optional, and a missing key leaves the field default. A value of the wrong type
     * throws JSONException out of parseResponse. This can happen after setAdShown has already
     * stored the flag, for example when a home_banner entry is malformed.
     */
    private CoinConfigResponse parseCoinConfig(String json) throws JSONException {
        Log.e("123", "show game:" + json);
        CoinConfigResponse response = new CoinConfigResponse();
        JSONObject favoritesJson = new JSONObject(json);
        if(favoritesJson.has("errorcode")){
            response.errorCode=favoritesJson.getInt("errorcode");
        }
        if (favoritesJson.has("data")) {
            JSONObject jasonData = favoritesJson.getJSONObject("data");
            if (jasonData.has("coin")) {
                response.coin = jasonData.getInt("coin");
            }
            if (jasonData.has("open_slot_machine")) {
                // Only the integer 1 turns the flag on; 0, 2 or any other number reads as false.
                // The flag is stored in either case.
                response.openSlotMachine = jasonData.getInt("open_slot_machine") == 1;
                GameAdPrefs.setAdShown(context, response.openSlotMachine);
                if (response.openSlotMachine) {
                    if(jasonData.has("home_banner")){
                        // The banner list is read only when the slot-machine flag is on; otherwise
                        // home_banner is ignored entirely.
                        JSONArray listJson=jasonData.getJSONArray("home_banner");
                        List<ResourceItem> resourceItems=new ArrayList<>();
                        for (int i = 0; i < listJson.length(); i++) {
                            JSONObject itemJson=listJson.getJSONObject(i);
                            ResourceItem item = new ResourceItem();

                            if (itemJson.has("id")) {
                                item.id = itemJson.getInt("id");
                            }
                            if (itemJson.has("img")) {
                                // ResourceItem fields are reused for banner data: img goes into
                                // packageName, zip_link into md5 and coin into version.
                                item.packageName = itemJson.getString("img");
                            }
                            if (itemJson.has("thumb")) {
                                String thumb = itemJson.getString("thumb");
                                // Empty thumbs and the literal text "null" are skipped. Because
                                // img is read first, a thumb fills packageName only when no img
                                // was given. Example: {"thumb":"a.png"} yields thumbUrl and
                                // packageName both "a.png".
                                if (!TextUtils.isEmpty(thumb) && !"null".equals(thumb)) {
                                    item.thumbUrl = thumb;
                                    if (item.packageName == null) {
                                        item.packageName = thumb;
                                    }
                                }
                            }
                            if (itemJson.has("zip_link")) {
                                item.md5 = itemJson.getString("zip_link");
                            }


                            if (itemJson.has("name")) {
                                item.title = itemJson.getString("name");
                            }
                            if (itemJson.has("coin")) {
                                item.version = itemJson.getInt("coin");
                            }


                            if (itemJson.has("thumb_list")){
                                item.images = new ArrayList<>();
                                JSONArray thumbJson = itemJson.getJSONArray("thumb_list");
                                for (int j=0;j < thumbJson.length(); j++){
                                    // optString supplies an empty string for a missing img, so
                                    // images still gets one element per thumb_list entry, in
                                    // order.
                                    String thumb = thumbJson.getJSONObject(j).optString("img", "");
                                    item.images.add(thumb);
                                }
                            }

                            item.description="Stickers";

                           resourceItems.add(item);
                        }



                        // An empty home_banner array leaves SelectionState holding whatever list
                        // it had before.
                        if(resourceItems.size()>0){

                            List<ResourceItem> downloadList = ResourceLoader.loadResources(context, ResDownloadConfig.ResourceType.TYPE_STICKER);
                            // The new items go through applyListState with the locally loaded
                            // sticker list before setItemList, so SelectionState only receives the
                            // list after that step.
                            ResourceLoader.applyListState(downloadList, resourceItems);
                            SelectionState.getInstance().setItemList(resourceItems);
                        }
                    }

                }

            }

        }

        return response;
    }


    @Override
    protected ApiResponse parseResponse(Response response) throws JSONException, IOException {
        ApiResponse resp = null;
        String json = response.body().string();
        resp = parseCoinConfig(json);
        return resp;
    }

}
