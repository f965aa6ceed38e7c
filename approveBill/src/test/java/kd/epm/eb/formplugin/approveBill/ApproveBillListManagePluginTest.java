/*
 * Tests the manage list plugin on the Fixture data. It checks how data-permission filters combine
 * with the orgs a user reads in a model, and that a model the user is registered for in
 * t_eb_modelperm is not narrowed. It also checks how getModelId falls back to the selected bills
 * when no model is cached.
 */
package kd.epm.eb.formplugin.approveBill;

import static kd.epm.eb.formplugin.approveBill.Fixture.billNos;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveBillListManagePluginTest {

    @BeforeEach
    void seed() {
        Fixture.seed();
    }

    @Test
    void limitsToReadableOrgsAndMergesDataPermissionLessModelExclusions() {
        ListView manage = Fixture.open(new ApproveBillListManagePlugin(), 20L);
        // This filter excludes model 20 outright, yet the search is expected to show B5, the only
        // model-20 bill in org 22 created by user 3. B6 is in org 23, which user 1 cannot read.
        manage.dataPermQFilters.add(new QFilter("billstatus", "!=", "E").and(new QFilter("modelid", "not in", List.of(20L)))
                .and(new QFilter("createrid.id", "=", 3L)));
        manage.search(List.of(20L));
        assertEquals(List.of("B5"), billNos(manage));

        // With creator 2 no bill in org 22 matches, because B5 was created by user 3.
        manage.dataPermQFilters.set(0, new QFilter("billstatus", "!=", "E").and(new QFilter("createrid.id", "=", 2L)));
        manage.refresh();
        assertEquals(List.of(), billNos(manage));

        manage.dataPermQFilters.set(0, new QFilter("billstatus", "!=", "E"));
        // The same conditions split over two filters must give the same empty result.
        manage.dataPermQFilters.add(new QFilter("createrid.id", "=", 2L));
        manage.refresh();
        assertEquals(List.of(), billNos(manage));
    }

    @Test
    void aManagedModelIsNotFiltered() {
        RequestContext.get().setCurrUserId(2L);
        ListView manage = Fixture.open(new ApproveBillListManagePlugin(), 20L);
        manage.search(List.of(20L));
        // As user 2, both model-20 bills show: B5 in org 22 and B6 in org 23.
        assertEquals(List.of("B5", "B6"), billNos(manage));
    }

    @Test
    void withoutACachedModelTheModelIsTheSelectedBills() {
        ListView manage = Fixture.open(new ApproveBillListManagePlugin(), null);
        ApproveBillListManagePlugin plugin = (ApproveBillListManagePlugin) manage.plugin;
        // No model parameter and no selection give 0. Once bill 55 (B5, model 20) is selected, the
        // model is taken from it.
        assertEquals(0L, plugin.getModelId());
        manage.billList.getSelectedRows().add(new ListSelectedRow(55L, "B5"));
        assertEquals(20L, plugin.getModelId());
    }
}
