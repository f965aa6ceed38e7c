/*
 * Runs the approve-bill list plugin on the Fixture data, as user 1. It checks which bills each tab
 * and query type shows, paging, and the no-model case. It also checks the computed handler, source
 * and report-type columns, quick search, the model filter default, admin-mode blocking, lookup
 * mode, and buttons that need a selection. The tab helper sets the current tab and refreshes
 * before rows are read.
 */
package kd.epm.eb.formplugin.approveBill;

import static kd.epm.eb.formplugin.approveBill.Fixture.billNos;
import static kd.epm.eb.formplugin.approveBill.Fixture.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveBillListPluginTest {

    @BeforeEach
    void seed() {
        Fixture.seed();
    }

    @Test
    void listsTheUsersBillsPerTabAndQueryType() {
        ListView list = open(new ApproveBillListPlugin(), 10L);
        // B4 of model 10 is left out here, though the lookup list below does show it.
        assertEquals(List.of("B1", "B2", "B3", "B7"), billNos(list));
        // B2 and B7 are the model-10 bills in status B.
        assertEquals(List.of("B2", "B7"), billNos(tab(list, "tabpageap_wait")));
        // B3 is the only status C bill, and wf_hicomment holds an approve decision by user 1 on
        // it.
        assertEquals(List.of("B3"), billNos(tab(list, "tabpageap_done")));
        list.filterValues.add(new QFilter("qrytype", "=", "2"));
        assertEquals(List.of("B3"), billNos(tab(list, "tabpageap_done")));
        // With query type 2 and no tab, B1, which is in status A, drops out.
        assertEquals(List.of("B2", "B3", "B7"), billNos(tab(list, null)));
    }

    @Test
    void aLaterPageShowsTheRowsAfterTheEarlierPages() {
        // Adds 18 status-A bills, ids 100 to 117, with no entry rows. With B1, B2, B3 and B7 that
        // makes 22 rows, and the page at index 1 is expected to hold only 2 of them.
        for (long id = 100; id < 118; id++) {
            Fixture.bill(id, "P" + id, "A", 10L, 1L, null, 30L, null, null);
        }
        ListView list = open(new ApproveBillListPlugin(), 10L);
        List<String> firstPage = billNos(list);
        list.showPage(1);
        assertEquals(2, list.rows.size());
        assertTrue(billNos(list).stream().noneMatch(firstPage::contains));
    }

    @Test
    void localSubmissionsWaitForReadersOfTheirOrg() {
        // In model 20 user 1 reads only org 22, so of the waiting bills B5 and B6 only B5 appears.
        assertEquals(List.of("B5"), billNos(tab(open(new ApproveBillListPlugin(), 20L), "tabpageap_wait")));
    }

    @Test
    void withNoModelNothingShowsAndTheTipShowsOnce() {
        ListView list = open(new ApproveBillListPlugin(), null);
        // The extra refresh checks that the tip is not repeated: shown must hold a single entry.
        list.refresh();
        assertTrue(list.rows.isEmpty());
        assertEquals(List.of("tip: 请选择体系"), list.shown);
    }

    @Test
    void rowsGetNextAuditorSourceAndReportTypeAndQuickSearchKeepsMatches() {
        ListView list = open(new ApproveBillListPlugin(), 10L);
        // The row at index 1 is expected to be B2, whose open wf_task rows belong to users 1 and
        // 3, named 甲 and 丙. B2's source 33 is the eb_tasklist 任务, while B1's source 30 is the
        // eb_rptscheme 方案.
        assertEquals("甲,丙", list.rows.get(1).getString("handlertext"));
        assertEquals("任务", list.rows.get(1).getString("sourcename"));
        assertEquals("方案", list.rows.get(0).getString("sourcename"));
        // One entry per row: B1 and B3 have template 31, B2 and B7 template 32. B3 adds its
        // central org 东区 in brackets.
        assertEquals(List.of("利润表", "资产表", "利润表(东区)", "资产表"), list.reportTypes);

        // A quick search value has the form field#text; a \b between bill numbers searches for
        // several at once. Only B2 has an open task for 丙.
        list.filterValues.add(new QFilter("1", "ftlike", "handler.name#丙"));
        list.refresh();
        assertEquals(List.of("B2"), billNos(list));
        list.filterValues.set(0, new QFilter("1", "ftlike", "billno#B1\bB3"));
        list.refresh();
        assertEquals(List.of("B1", "B3"), billNos(list));
        // Only B3's report type text carries 东区, although B2 and B7 also sit in org 12.
        list.filterValues.set(0, new QFilter("1", "ftlike", "entryentity.tempid.name#东区"));
        list.refresh();
        assertEquals(List.of("B3"), billNos(list));
    }

    @Test
    void theModelFilterDefaultsToTheParameterThenToTheUsersLastChoice() {
        ListView list = open(new ApproveBillListPlugin(), 10L);
        // The model parameter 10 becomes the column default. After a search for 20, a new list
        // opened without a parameter defaults to 20.
        assertEquals("10", list.modelColumn.getDefaultValue());
        list.search(List.of(20L));
        assertEquals("20", open(new ApproveBillListPlugin(), null).modelColumn.getDefaultValue());
        list.openModelPicker();
        // The picker is expected to offer models 10 and 20. These are the models user 1 has rows
        // for in t_eb_modelperm and eb_memberperm.
        assertEquals(List.of(10L, 20L), List.copyOf((java.util.Collection<?>) list.openModelPicker().get(0).getValue()).stream().sorted().toList());
    }

    @Test
    void adminModeStopsToolbarClicksButCloseAndBillLinks() {
        ListView list = open(new ApproveBillListPlugin(), 20L);
        // Model 20 is in admin mode and user 1 is not its manager, yet btn_close goes through
        // without any tip.
        list.click("btn_close");
        assertTrue(list.shown.isEmpty());
        list.click("exportdownloadlist");
        list.clickBillLink(55L);
        // The two actions are expected to leave two tips in total and to open no form.
        assertEquals(2, list.shown.size());
        assertTrue(list.forms.isEmpty());
    }

    @Test
    void aLookupListAddsNoFilterAndOpensNoBill() {
        // A lookup list given model 10 also shows B4 (status E).
        ListView list = new ListView(new ApproveBillListPlugin(), "eb_approvebill", "id", "billno");
        list.showParameter.setLookUp(true);
        list.showParameter.setCustomParam("model", 10L);
        list.open();
        assertEquals(List.of("B1", "B2", "B3", "B4", "B7"), billNos(list));
        list.clickBillLink(51L);
        assertTrue(list.forms.isEmpty());
    }

    @Test
    void rowButtonsNeedASelection() {
        ListView list = open(new ApproveBillListPlugin(), 10L);
        for (String button : List.of("btn_delete", "btn_submit", "btn_cancel", "btn_viewflow", "btn_unaudit")) {
            list.click(button);
        }
        // With nothing selected, each of the five buttons must show the selection tip once.
        assertEquals(5, list.shown.stream().filter("tip: 请选择要执行的数据。"::equals).count());
    }

    private static ListView tab(ListView list, String tab) {
        list.tab.setCurrentTab(tab);
        list.refresh();
        return list;
    }
}
