/*
 * Loads one group at a chosen information level, optionally with its children, and reports start,
 * success or failure to an optional listener. If the group has a title photo, that photo is marked
 * as level-one information before the group is handed over. An error response or a missing
 * response becomes null and is reported as a failure carrying the requested group id.
 */
package com.draroza.zenfolio.moments.app.task;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.web.ZenfolioClient;

public class LoadGroupTask extends BaseZenfolioTask<Void, Void, Group> {

    private final long groupId;
    private final InformationLevel level;
    private final boolean includeChildren;
    private final ZenfolioClient webClient;
    private final OnLoadGroupListener listener;

    public LoadGroupTask(long groupId, InformationLevel level, boolean includeChildren, ZenfolioClient webClient, OnLoadGroupListener listener) {
        this.groupId = groupId;
        this.level = level;
        this.includeChildren = includeChildren;
        this.webClient = webClient;
        this.listener = listener;
    }

    @Override
    protected Group doInBackgroundInternal( Void... params) throws ZenfolioClient.NotAuthenticatedException {
        ZenfolioResponse<Group> response = webClient.loadGroup(groupId, level, includeChildren);
        if ( response != null && response.getError() == null ) {
            // The title photo's level is set whatever level was requested for the group, so
            // consumers see it as level-one data.
            if ( response.getResult().getTitlePhoto() != null ) {
                response.getResult().getTitlePhoto().setInformationLevel( InformationLevel.Level1 );
            }
            return response.getResult();
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        if ( listener != null) {
            listener.onLoadGroupStarted( groupId );
        }
    }

    @Override
    protected void onPostExecute(Group result) {
        if ( listener != null) {
            // On failure the id comes from the task, not from the result, because no group exists
            // then.
            if (result == null) {
                listener.onLoadGroupFail( groupId );
            } else {
                listener.onLoadGroupSuccess( result );
            }
        }
    }

    public interface OnLoadGroupListener {
        void onLoadGroupStarted( long groupId );
        void onLoadGroupSuccess( Group result );
        void onLoadGroupFail( long groupId );
    }

}
