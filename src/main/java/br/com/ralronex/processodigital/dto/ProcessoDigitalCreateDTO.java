/*
 * Immutable record carrying the input for creating a process, from requester details and ids to
 * documents and an idempotency key.
 */
package br.com.ralronex.processodigital.dto;

import java.util.List;
import java.util.UUID;

/**
 * The two flags are primitive booleans and cannot be null, while subjectId is a boxed Integer and
 * can.
 */
public record ProcessoDigitalCreateDTO(String requerenteCpf, String requerenteNome, String requerenteEmail,
                                       UUID processFrom, UUID sectorId, UUID formToFinish, String title, String body, String bodyDynamicForm,
                                       boolean archiveWhenFinished, Integer subjectId, boolean autoComplete, List<ProcessDocumentDTO> documents, UUID taskId, UUID processId, UUID idempotencyKey) {
}
