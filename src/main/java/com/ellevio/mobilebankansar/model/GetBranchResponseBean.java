package com.ellevio.mobilebankansar.model;

import java.util.List;

/**
 * The branch service's answer: the branches, ATMs and cashless points of an area.
 */
public class GetBranchResponseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<BranchBean> branches;
        private List<AtmBean> atMs;
        private List<AtmBean> cashlesses;

        public List<BranchBean> getBranches() {
            return branches;
        }

        public List<AtmBean> getAtMs() {
            return atMs;
        }

        public List<AtmBean> getCashlesses() {
            return cashlesses;
        }
    }
}
