/*
 * Top-level JSON summary: schema tag, device local time string and Android release, plus
 * interactions appended in order. The constructor creates the list so addInteraction never sees
 * null.
 */
package com.telretor.foxinteraction.models.sync;

import java.util.ArrayList;
import java.util.List;

class FullInteractionList {
        String schema = "full-interaction-list:v4";
        String localDatetime;
        String androidVersion;

        List<FullInteraction> interactions;

        FullInteractionList() {
            this.interactions = new ArrayList();
        }

        public void addInteraction(FullInteraction interaction) {
            this.interactions.add(interaction);
        }
    }
