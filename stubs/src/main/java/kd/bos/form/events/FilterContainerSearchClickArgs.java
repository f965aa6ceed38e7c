// Stand-in for the host platform's FilterContainerSearchClickArgs: a search with the chosen main orgs (models).
package kd.bos.form.events;

import java.util.List;

public class FilterContainerSearchClickArgs {

    private final SearchClickEvent searchClickEvent;

    public FilterContainerSearchClickArgs(List<Long> selectMainOrgIds) {
        this.searchClickEvent = new SearchClickEvent(selectMainOrgIds);
    }

    public SearchClickEvent getSearchClickEvent() {
        return searchClickEvent;
    }

    public static class SearchClickEvent {

        private final List<Long> selectMainOrgIds;

        SearchClickEvent(List<Long> selectMainOrgIds) {
            this.selectMainOrgIds = selectMainOrgIds;
        }

        public List<Long> getSelectMainOrgIds() {
            return selectMainOrgIds;
        }
    }
}
