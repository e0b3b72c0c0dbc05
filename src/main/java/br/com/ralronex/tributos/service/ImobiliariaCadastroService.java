/*
 * Creates, edits and deletes links between a cadastro geral and an imobiliária, kept as
 * ImobiliariaCadastro rows with inclusion and exclusion dates. save resolves both ends through
 * CadastroGeralService and ImobiliariaService, while edit keeps the ends already stored and
 * changes only the dates. Both refuse a write while another row for the same pair has no exclusion
 * date (edit only when the edited row stays open), failing with EloValidationException.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.ImobiliariaCadastro;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ImobiliariaCadastroDTO;
import br.com.ralronex.tributos.repository.ImobiliariaCadastroRepository;

import java.util.Objects;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ImobiliariaCadastroService extends ReadOnlyService<ImobiliariaCadastro, Long> {

    private final ImobiliariaCadastroRepository imobiliariaCadastroRepository;
    private final CadastroGeralService cadastroGeralService;
    private final ImobiliariaService imobiliariaService;

    public ImobiliariaCadastroService(ImobiliariaCadastroRepository imobiliariaCadastroRepository, CadastroGeralService cadastroGeralService, ImobiliariaService imobiliariaService) {
        this.imobiliariaCadastroRepository = imobiliariaCadastroRepository;
        this.cadastroGeralService = cadastroGeralService;
        this.imobiliariaService = imobiliariaService;
    }

    public ImobiliariaCadastroDTO save(ImobiliariaCadastroDTO imobiliariaCadastroDTO) {

        // The DTO gives the cadastro geral as a numeric tipo plus number; a missing match fails
        // with a message such as "Cadastro 1/42 não encontrado!" before the imobiliária is looked
        // up.
        final CadastroGeral cadastroGeral = cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(imobiliariaCadastroDTO.getTipoCadastro()),
                        imobiliariaCadastroDTO.getCadastroGeral()).orElseThrow(() -> new EloValidationException(
                        String.format("Cadastro %d/%d não encontrado!", imobiliariaCadastroDTO.getTipoCadastro(),
                                imobiliariaCadastroDTO.getCadastroGeral())));

        final Imobiliaria imobiliaria = imobiliariaService.findById(imobiliariaCadastroDTO.getIdImobiliaria())
                .orElseThrow(() -> new EloValidationException(
                        String.format("Imobiliária %d não encontrada!", imobiliariaCadastroDTO.getIdImobiliaria())));

        final List<ImobiliariaCadastro> imobiliariasCadastros = imobiliariaCadastroRepository
                .findByCadastroGeralIdAndImobiliariaId(cadastroGeral.getId(), imobiliaria.getId());

        // A row conflicts when its id differs from the DTO's and it has no exclusion date. With
        // DTO id null every open row conflicts, since equals(null) is false; with DTO id 5, row 5
        // itself is skipped. The DTO's own exclusion date is not consulted, so a new link is
        // refused while an open one exists even if it is closed.
        final boolean existe = imobiliariasCadastros.stream()
                .anyMatch(cadastro -> !cadastro.getId().equals(imobiliariaCadastroDTO.getId())
                        && Objects.isNull(cadastro.getDataExclusaoVinculo()));

        if (existe) {
            throw new EloValidationException("Cadastro já vinculado à imobiliária!");
        }

        // Every field comes from the DTO or the resolved ends, not from any stored row, and the
        // DTO id decides which row the repository writes.
        ImobiliariaCadastro imobiliariaCadastro = new ImobiliariaCadastro();
        imobiliariaCadastro.setId(imobiliariaCadastroDTO.getId());
        imobiliariaCadastro.setDataInclusaoVinculo(imobiliariaCadastroDTO.getDataInclusaoVinculo());
        imobiliariaCadastro.setDataExclusaoVinculo(imobiliariaCadastroDTO.getDataExclusaoVinculo());
        imobiliariaCadastro.setCadastroGeral(cadastroGeral);
        imobiliariaCadastro.setImobiliaria(imobiliaria);

        return ImobiliariaCadastroDTO
                .of(imobiliariaCadastroRepository.save(imobiliariaCadastro));
    }

    /**
     * Only the two dates of the stored row change; the DTO's tipo, cadastro geral and imobiliária
     * id are used only in the not-found message.
     */
    public ImobiliariaCadastroDTO edit(Long id, ImobiliariaCadastroDTO imobiliariaCadastroDTO) {

        ImobiliariaCadastro imobiliariaCadastro = imobiliariaCadastroRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Cadastro %d não encontrado na imobiliária %d!", id,
                                imobiliariaCadastroDTO.getIdImobiliaria())));

        // The overlap check runs only when the row stays open (no exclusion date in the DTO), so
        // closing a link is not blocked here; rows are matched against the path id, not the DTO
        // id.
        if (Objects.isNull(imobiliariaCadastroDTO.getDataExclusaoVinculo())
                && imobiliariaCadastroRepository.findByCadastroGeralIdAndImobiliariaId(
                        imobiliariaCadastro.getCadastroGeral().getId(), imobiliariaCadastro.getImobiliaria().getId())
                .stream().anyMatch(cadastro -> !cadastro.getId().equals(id)
                        && Objects.isNull(cadastro.getDataExclusaoVinculo()))) {
            throw new EloValidationException("Cadastro já vinculado à imobiliária!");
        }

        imobiliariaCadastro.setDataInclusaoVinculo(imobiliariaCadastroDTO.getDataInclusaoVinculo());
        imobiliariaCadastro.setDataExclusaoVinculo(imobiliariaCadastroDTO.getDataExclusaoVinculo());

        return ImobiliariaCadastroDTO.of(imobiliariaCadastroRepository.save(imobiliariaCadastro));
    }

    /**
     * Removes by id with no existence or open-link check.
     */
    public void delete(Long id) {
        imobiliariaCadastroRepository.deleteById(id);
    }
}
