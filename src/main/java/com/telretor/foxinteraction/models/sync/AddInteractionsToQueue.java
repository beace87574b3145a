/*
 * Collects every accomplished interaction from the local models, pairs each of its items to sync
 * with its response, its document and a FileInfo describing that document's file on the device,
 * and sends the whole tree to the server as one JSON summary. Control flows top-down in
 * uploadInteractionsToQueue: build a FullInteractionList, fill one FullInteraction per interaction
 * and one FullItem per item, then serialize with Gson and post through api.setInteractionsSummary.
 * Only the hash and size of each local file go into the summary, not its bytes. The network call
 * is synchronous, so this must run off the main thread.
 */
package com.telretor.foxinteraction.models.sync;

import android.content.Context;
import android.os.Build;

import com.google.gson.GsonBuilder;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.models.document.DocumentModel;
import com.telretor.foxinteraction.models.document.DocumentModelImpl;
import com.telretor.foxinteraction.models.interaction.InteractionModel;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModel;
import com.telretor.foxinteraction.models.interactionitem.InteractionItemModelImpl;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModel;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModelImpl;
import com.telretor.foxinteraction.retrofit.api.Api;
import com.telretor.foxinteraction.system.util.FileUtils;
import com.telretor.foxinteraction.system.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddInteractionsToQueue {

    public void uploadInteractionsToQueue(Api api, Context context, String token) throws Exception {
        InteractionModel interactionModel = new InteractionModelImpl(context);
        InteractionItemModel interactionItemModel = new InteractionItemModelImpl(context);
        InteractionItemResponseModel interactionItemResponseModel = new InteractionItemResponseModelImpl(context);
        DocumentModel documentModel = new DocumentModelImpl(context);

        List<InteractionEntity> accomplishedInteractionEntities = interactionModel.getAccomplishedInteractions();

        FullInteractionList fullInteractionList = new FullInteractionList();
        fullInteractionList.androidVersion = Build.VERSION.RELEASE;
        fullInteractionList.localDatetime = getCurrentDatetime();
        for (InteractionEntity interaction : accomplishedInteractionEntities) {
            List<InteractionItemEntity> interactionItemEntities = interactionItemModel.getInteractionItemsByIdInteractionToSync(interaction.getIdInteractionLocal());
            FullInteraction fullInteraction = new FullInteraction();
            fullInteraction.interactionEntity = interaction;
            List<FullItem> fullItems = new ArrayList<>();
            for (InteractionItemEntity interactionItemEntity : interactionItemEntities) {
                FullItem fullItem = new FullItem();
                fullItem.itemEntity = interactionItemEntity;
                // Both lookups use the item's getIdRegister() as their key, so a response and a
                // document are matched to the item by that same id; either result may be null.
                fullItem.responseEntity = interactionItemResponseModel.getResponseById(interactionItemEntity.getIdRegister());
                fullItem.documentEntity = documentModel.getDocumentById(interactionItemEntity.getIdRegister());

                FileInfo fileInfo = new FileInfo();
                // Starts as false so an item with no document, or whose document file is missing
                // on disk, still reports existsLocally=false, with sha256 and sizeInBytes left
                // null.
                fileInfo.existsLocally = false;
                if (fullItem.documentEntity != null) {
                    File documentLocalFile = new File(fullItem.documentEntity.getFilePath());
                    if (documentLocalFile.exists()) {
                        fileInfo.existsLocally = true;
                        // Hashing reads the whole file, so the cost of building the summary grows
                        // with the total size of the local documents.
                        fileInfo.sha256 = FileUtils.sha256(documentLocalFile);
                        fileInfo.sizeInBytes = documentLocalFile.length();
                    }
                }
                fullItems.add(fullItem);
                // Setting fileInfo after the add still reaches the list, because the list holds
                // the same FullItem reference and serialization happens only after the loops.
                fullItem.fileInfo = fileInfo;
            }
            fullInteraction.items = fullItems;
            fullInteractionList.addInteraction(fullInteraction);
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer);
        // Default Gson leaves out null fields, so absent files produce a FileInfo with only schema
        // and existsLocally in the JSON.
        String arquivo = gsonBuilder.create().toJson(fullInteractionList);

        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), arquivo);

        api.setInteractionsSummary(token, fileBody).execute();
    }

    /**
     * Date.toString uses the fixed pattern "EEE MMM dd HH:mm:ss zzz yyyy" in the device's default
     * time zone, so the server receives local time with a zone abbreviation.
     */
    private String getCurrentDatetime() {
        Date date = new Date(System.currentTimeMillis());
        return date.toString();
    }

}
