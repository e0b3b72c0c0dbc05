/*
 * Creates and updates TipoContencioso records from a TipoContenciosoResponseDTO. Both paths run
 * buildTipoContencioso, which copies the description and copies each flag only when it is
 * non-null. It also resolves the linked Assunto and DocumentoTipo through their repositories
 * before the entity is saved. Missing ids raise a ResponseStatusException with NOT_FOUND.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.TipoContencioso;
import br.com.ralronex.tributos.domain.protocolo.Assunto;
import br.com.ralronex.tributos.dto.contencioso.TipoContenciosoResponseDTO;
import br.com.ralronex.tributos.repository.AssuntoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.repository.TipoContenciosoRepository;

import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class TipoContencioService extends CrudService<TipoContencioso, Long> {

    private TipoContenciosoRepository tipoContenciosoRepository;
    private AssuntoRepository assuntoRepository;
    private DocumentoTipoRepository documentoTipoRepository;

    public TipoContencioService(final TipoContenciosoRepository tipoContenciosoRepository, final AssuntoRepository assuntoRepository, final DocumentoTipoRepository documentoTipoRepository) {
        this.tipoContenciosoRepository = tipoContenciosoRepository;
        this.assuntoRepository = assuntoRepository;
        this.documentoTipoRepository = documentoTipoRepository;
    }

    public TipoContencioso update(Long id, TipoContenciosoResponseDTO dto) {
        // A null DTO is rejected before the entity lookup, because buildTipoContencioso
        // dereferences it.
        if (Objects.isNull(dto)) {
            throw new EloValidationException("A atualização do tipo de contencioso necessita das novas informações.");
        }

        // Loads the stored entity so that flags the DTO leaves null keep their current values; an
        // unknown id fails with NOT_FOUND.
        TipoContencioso tipoContencioso = this.findTipoContenciosoById(id);

        return this.tipoContenciosoRepository.save(this.buildTipoContencioso(dto, tipoContencioso));
    }

    public TipoContencioso create(TipoContenciosoResponseDTO dto) {
        // Starts from a fresh entity, so any flag the DTO leaves null keeps the entity's default
        // value.
        return this.tipoContenciosoRepository.save(this.buildTipoContencioso(dto, new TipoContencioso()));
    }

    private TipoContencioso buildTipoContencioso(TipoContenciosoResponseDTO dto, TipoContencioso tipoContencioso) {
        // The description is copied unconditionally, so on update a null description in the DTO
        // replaces the stored one.
        tipoContencioso.setDescricao(dto.getDescricao());

        // Each flag is copied only when non-null, and situacao feeds the ativo flag. For example,
        // a DTO with geraProtocolo null and emiteDocumento true changes only emiteDocumento.
        Optional.ofNullable(dto.getSituacao()).ifPresent(tipoContencioso::setAtivo);
        Optional.ofNullable(dto.getGeraProtocolo()).ifPresent(tipoContencioso::setGeraProtocolo);
        Optional.ofNullable(dto.getEmiteDocumento()).ifPresent(tipoContencioso::setEmiteDocumento);
        Optional.ofNullable(dto.getCancelamentoAutomatico()).ifPresent(tipoContencioso::setCancelamentoAutomatico);
        Optional.ofNullable(dto.getCancelamentoParcial()).ifPresent(tipoContencioso::setCancelamentoParcial);
        Optional.ofNullable(dto.getCancelamentoParcialRecAdm()).ifPresent(tipoContencioso::setCancelamentoParcialRecAdm);
        Optional.ofNullable(dto.getHabilitaDeferimentoContenciosoParcial()).ifPresent(tipoContencioso::setHabilitaDeferimentoContenciosoParcial);

        // dto.getAssunto() must itself be non-null, because only its id is tested. A null id
        // leaves the current subject link unchanged, and an unknown id aborts with NOT_FOUND
        // before any save.
        if (Objects.nonNull(dto.getAssunto().getId())) {
            Assunto assunto = this.assuntoRepository.findById(dto.getAssunto().getId()).orElseThrow(
                    () -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                            String.format("Não foi possível encontrar Assunto com o id: %d",
                                    dto.getAssunto().getId())));

            tipoContencioso.setAssuntoProtocolo(assunto);
        }

        // The document type follows the same rule: a null id keeps the existing link, and an
        // unknown id aborts with NOT_FOUND.
        if (Objects.nonNull(dto.getTipoDocumento().getId())) {
            DocumentoTipo documentoTipo = this.documentoTipoRepository.findById(dto.getTipoDocumento().getId()).orElseThrow(
                    () -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                            String.format("Não foi possível encontrar Tipo Documento com o id: %d",
                                    dto.getTipoDocumento().getId())));

            tipoContencioso.setTipoDocumento(documentoTipo);
        }

        return tipoContencioso;
    }


    /**
     * Wraps the inherited findById and turns an empty result into a NOT_FOUND
     * ResponseStatusException that names the id.
     */
    public TipoContencioso findTipoContenciosoById(Long id) {
        return this.findById(id).orElseThrow(
                () -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                        String.format("Não foi possível encontrar Tipo Contencioso com o id: %d", id)));
    }

}
