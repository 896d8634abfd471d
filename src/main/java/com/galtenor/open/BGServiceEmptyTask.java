package com.galtenor.open;

public final class BGServiceEmptyTask extends DownloadComponentStub {
    final BGService service;

    public BGServiceEmptyTask(BGService bgservice) {
        service = bgservice;
    }

    @Override
    public final void prepareDownload() {
    }
}
