/*
 * Reads rows of the Tag table through the query helpers inherited from ModelAbstract and turns
 * each row into a TagEntity with TagEntityParser. The two blocking methods do the work. The two
 * Async methods wrap them with RxUtils.makeObservable and subscribe on the RxJava io scheduler.
 * Each call opens and closes its own cursor, and the class itself holds only the Context passed
 * in.
 */
package com.telretor.foxinteraction.models.tag;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.entities.system.tag.TagEntity;
import com.telretor.foxinteraction.entities.system.tag.TagEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class TagModelImpl extends ModelAbstract implements TagModel {

    private static final String TAG = TagModelImpl.class.getSimpleName();
    private Context context;

    public TagModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    @Override
    public Observable<List<TagEntity>> getTagsAsync() {
        return RxUtils.makeObservable(this::getTags).asObservable().subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<TagEntity>> getTagsByIdInteractionModelAsync(final int idInteractionModel) {
        // Same wrapping as getTagsAsync, with the id captured by the lambda and handed to the
        // blocking query.
        return RxUtils.makeObservable(() -> getTagsByIdInteractionModel(idInteractionModel)).asObservable().subscribeOn(Schedulers.io());
    }

    @Override
    public List<TagEntity> getTags() {
        List<TagEntity> tagEntityList = new ArrayList<>();

        Cursor cursor = super.query(
                "Tag",
                new String[]{"Tag.*"}
        );

        // A null cursor or an empty result leaves the list empty, so callers get an empty list
        // rather than null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                TagEntity entity = TagEntityParser.Companion.fromCursor(cursor);
                tagEntityList.add(entity);
            } while (cursor.moveToNext());
        }

        // The cursor is closed only after the loop has read every row, since TagEntityParser reads
        // each entity from the live cursor.
        if (cursor != null)
            cursor.close();

        return tagEntityList;
    }

    @Override
    public List<TagEntity> getTagsByIdInteractionModel(int idInteractionModel) {
        List<TagEntity> tagEntityList = new ArrayList<>();

        // Filters on id_interacao_modelo with the id bound as a string argument; the two nulls and
        // desSystemTable fill the remaining positions of ModelAbstract.query.
        Cursor cursor = super.query(
                "Tag",
                new String[]{"Tag.*"},
                "id_interacao_modelo = ?",
                new String[]{String.valueOf(idInteractionModel)},
                null, null,
                "desSystemTable"
        );

        // Same row walk as getTags, written as a while loop: moveToFirst positions on the first
        // row, and isAfterLast ends the loop once the last row is parsed.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                TagEntity entity = TagEntityParser.Companion.fromCursor(cursor);
                tagEntityList.add(entity);
                cursor.moveToNext();
            }
        }

        if (cursor != null)
            cursor.close();

        return tagEntityList;
    }
}
