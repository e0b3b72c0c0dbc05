/*
 * Settings bound under the websocket prefix; endpoint is the URL the socket connects to.
 */
package br.com.ralronex.client.painel.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.convert.DataSizeUnit;
import org.springframework.util.unit.DataSize;
import org.springframework.util.unit.DataUnit;

@ConfigurationProperties(prefix = "websocket")
@Data
public class WebSocketProperties {
    private String endpoint;
    /**
     * Bare numbers are read as kilobytes, so websocket.message-length=64 means 64 KB; if unset, it
     * stays 30 KB.
     */
    @DataSizeUnit(DataUnit.KILOBYTES)
    private DataSize messageLength = DataSize.ofKilobytes(30);
}
