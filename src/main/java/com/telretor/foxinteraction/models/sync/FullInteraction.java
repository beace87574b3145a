/*
 * Wraps one interaction entity and its item wrappers as a "full-interaction:v4" element of the
 * sync summary JSON.
 */
package com.telretor.foxinteraction.models.sync;

import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;

import java.util.List;

class FullInteraction {
        String schema = "full-interaction:v4";
        InteractionEntity interactionEntity;
        List<FullItem> items;
    }
