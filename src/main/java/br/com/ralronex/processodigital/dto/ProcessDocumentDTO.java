package br.com.ralronex.processodigital.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A document attached to a digital process: its name, media type and Base64 content.
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProcessDocumentDTO {

    private UUID id;

    private String name;

    private String contentType;

    private String content;
}
