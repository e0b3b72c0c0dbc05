/*
 * Serves property lookups for mobile clients keyed by CPF/CNPJ, mostly by delegating to the
 * repository. Two paths add logic of their own. The open-debit search fills in the principal
 * entity and the exercise from ExercicioService. The due-date search asks for open debits due
 * between today and a number of days ahead, then merges rows of the same property so each appears
 * once with all its debits. The list variant repeats that search per document and concatenates the
 * results.
 */
package br.com.ralronex.tributos.service.mobile;

import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.tributos.dto.mobile.PropriedadeMobileDTO;
import br.com.ralronex.tributos.dto.mobile.TipoCadastroMobileDTO;
import br.com.ralronex.tributos.repository.mobile.PropriedadeMobileRepository;
import br.com.ralronex.tributos.service.ExercicioService;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class PropriedadeMobileService {

    private final PropriedadeMobileRepository propriedadeRepository;

    private final EntidadeService entidadeService;

    private final ExercicioService exercicioService;

    public PropriedadeMobileService(PropriedadeMobileRepository propriedadeRepository,
                                    EntidadeService entidadeService,
                                    ExercicioService exercicioService) {
        this.propriedadeRepository = propriedadeRepository;
        this.entidadeService = entidadeService;
        this.exercicioService = exercicioService;
    }

    /**
     * The entity and exercise are resolved on every call, and today's date is passed along as the
     * reference date.
     */
    public List<PropriedadeMobileDTO> findPropriedades(String cpfCnpj) {
        Long entidade = this.entidadeService.findEntidadePrincipal().getId();
        Long exercicio = exercicioService.getExercicio();
        // Collecting through a stream returns a new list instead of the repository's own list.
        return propriedadeRepository.findPropriedadesDebitoEmAberto(cpfCnpj, entidade, exercicio, LocalDate.now())
                .stream().collect(Collectors.toList());
    }

    public PropriedadeMobileDTO findPropriedadeByTipoAndCodigo(Integer tipoCadastro, Long cadastroGeral) {
        return propriedadeRepository.findPropriedadeByTipoAndCodigo(tipoCadastro, cadastroGeral);
    }

    public List<TipoCadastroMobileDTO> findTipoCadastroByCpfCnpj(String cpfCnpj) {
        return propriedadeRepository.findTipoCadastroByCpfCnpj(cpfCnpj);
    }

    public List<PropriedadeMobileDTO> findPropriedadesByCpfCnpjAndTipoCadastro(String cpfCnpj, Long tipoCadastro) {
        return propriedadeRepository.findPropriedadesByCpfCnpjAndTipoCadastro(cpfCnpj, tipoCadastro);
    }

    public List<PropriedadeMobileDTO> findPropriedadesByCpfCnpj(String cpfCnpj) {
        return propriedadeRepository.findPropriedadesByCpfCnpj(cpfCnpj);
    }

    public Page<PropriedadeMobileDTO> findPropriedadesByCpfCnpjAndTipoAndCodigo(String cpfCnpj, Optional<String> search, Pageable pageable) {
        return propriedadeRepository.findPropriedadesByCpfCnpjAndTipoAndCodigo(cpfCnpj, search, pageable);
    }

    /**
     * Each document is searched separately and merging happens only within one document's results.
     * A property returned for two documents in inscricoes therefore appears twice.
     */
    public List<PropriedadeMobileDTO> findPropriedadesByListCpfCnpjAndDataVencimento(List<String> inscricoes, Integer quantidadeDias) {
        List<PropriedadeMobileDTO> propriedades = new ArrayList<>();
        inscricoes.forEach(cpfCnpj ->
                propriedades.addAll(findPropriedadesByCpfCnpjAndDataVencimento(cpfCnpj, quantidadeDias))
        );
        return propriedades;
    }

    /**
     * The window runs from today to today plus quantidadeDias, both converted to java.sql.Date.
     * With 30, debits due within the next 30 days are requested. A null quantidadeDias throws when
     * unboxed for plusDays.
     */
    public List<PropriedadeMobileDTO> findPropriedadesByCpfCnpjAndDataVencimento(String cpfCnpj, Integer quantidadeDias) {
        LocalDate dataReferencia = LocalDate.now();
        LocalDate dataReferenciaPlusDays = LocalDate.now().plusDays(quantidadeDias);
        return agregatePropriedadeByTipoAndCodigoAndCpfCnpj(
                propriedadeRepository.findPropriedadesDebitoEmAbertoByCpfCnpjAndDataVencimento(
                        cpfCnpj,
                        Date.valueOf(dataReferencia),
                        Date.valueOf(dataReferenciaPlusDays)));
    }

    /**
     * Merges rows using PropriedadeMobileDTO.equals. The first occurrence of a property is kept,
     * and later equal rows hand their debits to it, so properties stay in order of first
     * appearance. For example, rows A(d1), B(d2), A(d3) give [A, B], with d3 added to A's debits.
     * The kept DTOs are changed in place, and indexOf scans the growing result for every row.
     */
    protected List<PropriedadeMobileDTO> agregatePropriedadeByTipoAndCodigoAndCpfCnpj(List<PropriedadeMobileDTO> propriedades) {
        List<PropriedadeMobileDTO> result = new ArrayList<>();
        propriedades.forEach(propriedade -> {
            Integer indexPropriedadeAdicionada = result.indexOf(propriedade);
            if (indexPropriedadeAdicionada >= 0) {
                PropriedadeMobileDTO propriedadeResult = result.get(indexPropriedadeAdicionada);
                propriedadeResult.addAllDebitoMobileDTO(propriedade.getDebitos());
            } else {
                result.add(propriedade);
            }
        });
        return result;
    }

}
