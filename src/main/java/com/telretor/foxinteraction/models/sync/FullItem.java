package com.telretor.foxinteraction.models.sync;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;

/**
 * One interaction item bundled with its response, its document and the facts about the local file.
 */
class FullItem {
        /**
         * Version tag for this record; fields left null are dropped by the default Gson settings
         * used to build the summary.
         */
        String schema = "full-interaction-item:v4";
        // Conteúdo do item
        InteractionItemEntity itemEntity;
        // Conteúdo da resposta
        InteractionItemResponseEntity responseEntity;
        // Informação do documento relacionado ao item
        DocumentEntity documentEntity;
        // Informações sobre o arquivo contido no dispositivo
        FileInfo fileInfo;
    }
