/*
 * Uploads a local file to the server in 2 MB parts and asks the server to join them. uploadFile
 * checks that the file exists. splitAndUpload then copies each block into a temporary file named
 * "<path>.<n>" and hands it to uploadPart, which calls upload up to 10 times. upload first asks
 * the server whether a part with the same SHA-256 already exists and sends the bytes only when it
 * does not. The hashes of the parts, in order, are then posted with the whole file's hash to
 * joinFileChunks, which returns the joined file. Progress messages go out on the default EventBus
 * along the way.
 */
package com.telretor.foxinteraction.models.sync;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.telretor.foxinteraction.entities.events.ProgressUpdateEvent;
import com.telretor.foxinteraction.retrofit.api.Api;
import com.telretor.foxinteraction.retrofit.entities.callback.getfilechunkstatus.GetFileChunkStatusCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks.FileUploadedInChunks;
import com.telretor.foxinteraction.retrofit.entities.callback.joinfilechunks.JoinFileChunksCallback;
import com.telretor.foxinteraction.retrofit.entities.callback.uploadfilechunk.UploadFileChunkCallback;
import com.telretor.foxinteraction.system.util.FileUtils;
import com.telretor.foxinteraction.system.util.JsonUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class FileUploader {

    private static final String TAG = "FileUploader";


    private Api api;
    /**
     * Passed unchanged as the first argument of every API call (getFileChunkStatus,
     * uploadFileChunk, joinFileChunks).
     */
    private String hash;

    FileUploader(Api api, String hash) {
        this.api = api;
        this.hash = hash;
    }

    private void publishProgress(String message) {
        // Any subscriber registered for ProgressUpdateEvent on the default bus receives the text;
        // the thread it runs on depends on that subscriber's mode.
        EventBus.getDefault().post(new ProgressUpdateEvent(message));
    }

    /**
     * Responsável por realizar as chamadas para upload de arquivo
     * @param localPath Caminho do arquivo no device
     */
    public Object uploadFile(String localPath) throws Exception {
        // Returns Object because of two outcomes: an empty map when the file is missing, or the
        // FileUploadedInChunks from splitAndUpload once the parts are joined.
        File file = new File(localPath);
        Map<String, RequestBody> parameters = new HashMap();

        Log.d(TAG, "uploadFile");
        Log.d(TAG, localPath);
        Log.d(TAG, "canRead: " + file.canRead());

        if(file.exists()) {
            Log.d(TAG, "file exists");
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            parameters.put("file\"; filename=\"" + file.getName() + "\"", fileBody);
        } else {
            Log.d(TAG, "file does not exist");
            // The map is still empty here, so callers can detect a missing file by the map type of
            // the result.
            return parameters;
        }

        return splitAndUpload(localPath);
    }

    /**
     * Responsável por realizar o upload do arquivo de arquivo para servidor.
     *
     * @param filePath caminho do arquivo
     * @return sha256 do arquivo
     * @throws Exception
     */
    protected String upload(String filePath) throws Exception {
        Log.d(TAG, "Uploading " + filePath);
        File file = new File(filePath);
        Map<String, RequestBody> parameters = new HashMap();
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        parameters.put("file\"; filename=\"" + file.getName() + "\"", fileBody);

        // The part's own hash serves both as the existence query key and as the upload key, and is
        // what splitAndUpload collects for the join.
        String fileSHA256Hash = FileUtils.sha256(file);
        Response<GetFileChunkStatusCallback> getFileChunkStatusCallbackResponse
                = this.api.getFileChunkStatus(this.hash, fileSHA256Hash).execute();

        // A failed status query throws, which uploadPart counts as one spent attempt.
        if (getFileChunkStatusCallbackResponse.isSuccessful()) {
            boolean fileExists = getFileChunkStatusCallbackResponse
                    .body()
                    .getData()
                    .getExists();
            // Já existe o conteúdo no servidor, não é necessário fazer o upload
            // novamente
            if (fileExists) {
                // The server already holds this content, so the part counts as uploaded without
                // sending any bytes.
                return fileSHA256Hash;
            }
        } else {
            throw new Exception("Erro ao consultar status do arquivo remoto.");
        }

        Response<UploadFileChunkCallback> uploadFileChunkCallbackResponse = this.api.uploadFileChunk(this.hash, fileSHA256Hash, parameters).execute();

        if (uploadFileChunkCallbackResponse.isSuccessful()) {
            Log.d(TAG, "uploaded " + filePath);
            Boolean succeeded = uploadFileChunkCallbackResponse
                    .body()
                    .getData()
                    .getUploadSucceeded();
            if (succeeded) {
                return fileSHA256Hash;
            } else {
                // Null tells uploadPart that the server rejected the part, and it tries again.
                return null;
            }
        } else {
            throw new Exception("Erro ao enviar bloco do arquivo.");
        }
    }

    /**
     * Tenta realizar até 10 uploads. Se em todas as tentativas
     * ocorrer algum problema, lança uma exceção.
     *
     * @param filePath caminho do arquivo
     * @return sha256 do arquivo
     * @throws Exception
     */
    protected String uploadPart(String filePath, int page, int pages) throws Exception {
        // Both a null result and an exception use up one of the 10 attempts, so upload runs at
        // most 10 times; the cause of each failure is dropped and only the final generic exception
        // reaches the caller.
        int retries = 0;
        int maxRetries = 10;

        while (retries < maxRetries) {
            publishProgress("Envio de arquivo em andamento (parte " + page + " de " + pages + ")...");
            try {
                String fileSHA256Hash =  this.upload(filePath);
                if (fileSHA256Hash != null) {
                    return fileSHA256Hash;
                } else {
                    retries++;
                }
            } catch (Exception e) {
                retries++;
            }
        }

        throw new Exception("Erro ao fazer upload do arquivo");
    }

    /**
     * Divide o arquivo em blocos de 2MB, transferindo-os ao servidor.
     * Retorna o arquivo resultante da união de todos os blocos no servidor
     */
    public FileUploadedInChunks splitAndUpload(String originFilePath) throws Exception {
        // Block size of 2 MB (2 * 1024 * 1024 bytes).
        long blockSizeInBytes = 2097152L;

        List<String> hashList = new ArrayList<String>();
        // Parts are numbered from 1; the number is used in the temporary file suffix and in the
        // progress text.
        int part = 1;
        int pages = 0;
        int i = 0;
        int maxJoinFileChunksRetries = 10;

        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(originFilePath));
        File file = new File(originFilePath);
        long fileSizeInBytes = file.length();

        try {
            // Definir um buffer e ler e gravar em blocos.
            byte[] buffer = new byte[4096];
            int length;

            // Para cada bloco de 2 MB, criar arquivo temporário, fazer upload para o servidor e deletar em seguida
            while (part * blockSizeInBytes < fileSizeInBytes) {
                // The full-block loop runs while the end of block "part" is strictly before the
                // end of the file. For 5242880 bytes: part 1 (2097152 < 5242880) and part 2
                // (4194304 < 5242880) run, part 3 (6291456) stops, and the tail branch sends the
                // last 1 MB as part 3. For exactly 4194304 bytes only part 1 runs here, and the
                // tail sends part 2.
                String tempPartFilePath = originFilePath + "." + part;
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempPartFilePath));

                i = 0;
                // Copies one block as 512 reads of the 4096-byte buffer.
                while (i < blockSizeInBytes) {
                    length = inputStream.read(buffer, 0, buffer.length);
                    // Gravando arquivo
                    outputStream.write(buffer, 0, length);
                    i += buffer.length;
                }
                outputStream.close();

                // pages is the total number of parts, e.g. ceil(5242880 / 2097152) = 3; it is only
                // used in the progress message.
                pages = (int) Math.ceil(fileSizeInBytes / (double) blockSizeInBytes);

                // If all retries fail this throws before the delete, leaving the temp part file
                // behind.
                String fileSHA256Hash = this.uploadPart(tempPartFilePath, part, pages);
                // delete temp part file
                new File(tempPartFilePath).delete();

                hashList.add(fileSHA256Hash);

                part++;
            }

            // if file had not ended at last block
            if (fileSizeInBytes != (blockSizeInBytes * (part - 1))) {
                String tempPartFilePath = originFilePath + "." + part;
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempPartFilePath));

                // Copies until end of stream, so this last part holds the remaining bytes, at most
                // one block.
                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.close();

                pages = (int) Math.ceil(fileSizeInBytes / (double) blockSizeInBytes);

                String fileSHA256Hash = this.uploadPart(tempPartFilePath, part, pages);
                // delete temp part file
                new File(tempPartFilePath).delete();

                hashList.add(fileSHA256Hash);
            }
        } finally {
            // Closing in finally releases the source stream even when uploadPart throws after all
            // its attempts.
            inputStream.close();
        }

        // The join step has its own budget of 10 attempts, separate from the per-part attempts.
        int numberOfTries = 0;
        while (numberOfTries < maxJoinFileChunksRetries) {
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.serializeNulls();
                gsonBuilder.registerTypeAdapter(Date.class, JsonUtils.DateSerialiaze.serializer);
                // The body is a JSON array of the part hashes in part order, which the server
                // needs to rebuild the file.
                String arquivo = gsonBuilder.create().toJson(hashList);
                RequestBody hashListBody = RequestBody.create(MediaType.parse("multipart/form-data"), arquivo);

                publishProgress("Validando integridade do arquivo enviado...");

                Response<JoinFileChunksCallback> joinFileChunksCallbackResponse =
                        this.api.joinFileChunks(this.hash, FileUtils.sha256(file), hashListBody).execute();

                // Success needs a file with a non-empty URL; any missing level in the response
                // counts as a failed attempt instead of causing a NullPointerException.
                if (
                        joinFileChunksCallbackResponse.isSuccessful()
                                && joinFileChunksCallbackResponse.body() != null
                                && joinFileChunksCallbackResponse.body().getData() != null
                                && joinFileChunksCallbackResponse.body().getData().getFile() != null
                                && joinFileChunksCallbackResponse.body().getData().getFile().getFileUrl() != null
                                && !joinFileChunksCallbackResponse.body().getData().getFile().getFileUrl().isEmpty()
                        ) {
                    FileUploadedInChunks fileUploadedInChunks =
                            joinFileChunksCallbackResponse.body().getData().getFile();

                    return fileUploadedInChunks;
                } else {
                    numberOfTries++;
                }
            } catch (Exception e) {
                // TODO tratar mensagens de erro
                numberOfTries++;
            }
        }

        // Reached only after all 10 join attempts failed or threw.
        String errorMessage = "Erro ao validar integridade do arquivo. Certifique que sua conexão com a internet é estável e tente novamente.";

        throw new Exception(errorMessage);
    }
}
