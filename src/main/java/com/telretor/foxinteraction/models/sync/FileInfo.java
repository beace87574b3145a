package com.telretor.foxinteraction.models.sync;

class FileInfo {
        /**
         * Schema tag sent with each record; the server can key parsing on it.
         */
        String schema = "file-info:v4";

        // Se o arquivo existe na pasta de dados do celular
        Boolean existsLocally;
        /**
         * Null unless existsLocally is true.
         */
        Long sizeInBytes;
        String sha256;
    }
