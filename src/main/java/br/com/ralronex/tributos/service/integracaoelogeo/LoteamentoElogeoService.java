/*
 * Serves subdivision records to and from the Elogeo integration as DTOs, and reads map entities
 * straight through LoteamentoElogeoDTO.from with no extra lookups. The two public save overloads
 * share one private path: the one with path codes is an update, and the one without is a creation.
 * That path builds an entity from the body and sets its district and sector from lookups by the
 * body's codes. When updating it merges the entity into the stored record, then saves it and
 * returns the saved entity as a DTO.
 */
package br.com.ralronex.tributos.service.integracaoelogeo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoPostElogeoDTO;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.SetorService;
import br.com.ralronex.tributos.util.EloRequireNonNull;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class LoteamentoElogeoService {

    private final DistritoService distritoService;
    private final SetorService setorService;
    private final LoteamentoService loteamentoService;

    public LoteamentoElogeoService(DistritoService distritoService, SetorService setorService, LoteamentoService loteamentoService) {
        this.distritoService = distritoService;
        this.setorService = setorService;
        this.loteamentoService = loteamentoService;

    }

    private LoteamentoElogeoDTO entityToElogeoDTO(Loteamento loteamento) {
        return LoteamentoElogeoDTO.from(loteamento);
    }

    /**
     * Returns the entity from LoteamentoService as it is, without mapping it to a DTO.
     */
    public Loteamento findByLoteamentoElogeoDTO(Long id) {
        return loteamentoService.findByLoteamento(id);
    }

    public Page<LoteamentoElogeoDTO> findAllElogeo(Pageable page) {
        return loteamentoService.findAll(page).map(this::entityToElogeoDTO);
    }

    public Page<LoteamentoElogeoDTO> findByRSQL(String search, Pageable pageable) {
        return loteamentoService.findByRsql(search, pageable).map(this::entityToElogeoDTO);
    }

    /**
     * The path district, sector and subdivision codes identify the stored record to update; they
     * are passed on, not compared with the body here.
     */
    public LoteamentoElogeoDTO saveElogeoDTO(LoteamentoPostElogeoDTO loteamentoPostElogeoDTO,
                                             String distrito, String setor, Long loteamento) {
        return save(loteamentoPostElogeoDTO, Boolean.FALSE, distrito, setor, loteamento);
    }

    /**
     * Creation passes no path codes, so prepareToSave returns the new entity without any lookup.
     */
    public LoteamentoElogeoDTO saveElogeoDTO(LoteamentoPostElogeoDTO loteamentoPostElogeoDTO) {
        return save(loteamentoPostElogeoDTO, Boolean.TRUE, null, null, null);
    }

    private LoteamentoElogeoDTO save(LoteamentoPostElogeoDTO loteamentoPostElogeoDTO, Boolean novoCadastro,
                                     String distrito, String setor, Long loteamento) {

        Loteamento loteamentoToSave = loteamentoPostElogeoDTO.toEntity();

        // District and sector are resolved from the body's codes, while the record to update is
        // found by the path codes in prepareToSave.
        loteamentoToSave.setDistrito(distritoService.findById(loteamentoPostElogeoDTO.getDistrito())
                .orElseThrow(() -> new EloValidationException(String.format("Distrito %s não localizado.", loteamentoPostElogeoDTO.getDistrito()))));

        // A null result from the sector lookup aborts with "Setor ... não localizado." before
        // anything is saved.
        loteamentoToSave.setSetor(EloRequireNonNull.eloRequireNonNull(setorService
                        .findByDistritoDistritoAndSetor(loteamentoPostElogeoDTO.getDistrito(), loteamentoPostElogeoDTO.getSetor()),
                String.format("Setor %s não localizado.", loteamentoPostElogeoDTO.getSetor())));

        Loteamento loteamentoPrepared = prepareToSave(loteamentoToSave, novoCadastro, distrito, setor, loteamento);
        Loteamento saved = loteamentoService.save(loteamentoPrepared, null);

        return entityToElogeoDTO(saved);
    }

    private Loteamento prepareToSave(Loteamento loteamentoToSave, Boolean novoCadastro,
                                     String distrito, String setor, Long loteamento) {
        // An update always looks up the existing record by the path codes, whatever the body holds.
        if (!novoCadastro) {
            // A body without a code takes the path one, so the merge below accepts it.
            if (loteamentoToSave.getLoteamento() == null) {
                loteamentoToSave.setLoteamento(loteamento);
            }

            // The finder may return null, so its result is wrapped to raise the error instead. For
            // example, path codes "01", "02" and 5 with no match give "Loteamento 5 do Distrito 01
            // e Setor 02 não localizado."
            Loteamento loteamentoFound = Optional.ofNullable(loteamentoService.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(distrito, setor, loteamento))
                    .orElseThrow(() -> new EloValidationException(String.format("Loteamento %s do Distrito %s e Setor %s não localizado.", loteamento, distrito, setor)));

            // Whatever mergeElogeo returns is what the caller saves.
            return loteamentoFound.mergeElogeo(loteamentoToSave);
        }

        return loteamentoToSave;

    }

}
