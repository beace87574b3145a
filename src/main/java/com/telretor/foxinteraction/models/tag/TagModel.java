/*
 * Contract for reading tag entities, either every tag or only those tied to one interaction model
 * id, each offered as a blocking list call and as an RxJava Observable.
 */
package com.telretor.foxinteraction.models.tag;

import com.telretor.foxinteraction.entities.system.tag.TagEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface TagModel extends Model {
    Observable<List<TagEntity>> getTagsAsync();
    Observable<List<TagEntity>> getTagsByIdInteractionModelAsync(int idInteractionModel);

    List<TagEntity> getTags();
    List<TagEntity> getTagsByIdInteractionModel(int idInteractionModel);
}
