/*
 * Predicate over metadata entries, chosen by kind. Kinds 0 and 1 test ID3 comment and internal
 * frames through GaplessInfoHolder, and 2 tests a text frame through Mp3Extractor. Kinds 3, 4 and
 * any other value test MdtaMetadataEntry values through Mp4Extractor f, b and e.
 */
package androidx.media3.extractor;

import R1.m_2;

import androidx.media3.container.MdtaMetadataEntry;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.InternalFrame;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;

public final class b_2 implements m_2 {

    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }

    /**
     * Each kind casts to a different type, so one instance only suits one kind of entry; other
     * objects throw ClassCastException.
     */
    @Override
    public final boolean apply(Object object) {
        switch (this.kind) {
            case 0:
                return GaplessInfoHolder.a((CommentFrame) object);
            case 1:
                return GaplessInfoHolder.b((InternalFrame) object);
            case 2:
                return Mp3Extractor.a((TextInformationFrame) object);
            case 3:
                return Mp4Extractor.f((MdtaMetadataEntry) object);
            case 4:
                return Mp4Extractor.b((MdtaMetadataEntry) object);
            default:
                return Mp4Extractor.e((MdtaMetadataEntry) object);
        }
    }
}
