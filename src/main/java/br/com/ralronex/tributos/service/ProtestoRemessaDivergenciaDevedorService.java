/*
 * Lists protests whose document debtors differ from the people currently registered on the
 * document's cadastro. verificarDivergencias loads the protests with their document people and
 * checks each one through verificarDivergenciaProtesto. That check compares the person ids taken
 * from the document with those taken from the registration: owners for IMOBILIARIO and RURAL, and
 * participants of the latest social contract for MOBILIARIO. Only mismatches are returned, sorted
 * by document exercicio and then by document number. A general parameter can switch the whole
 * check off.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.DivergenciaDevedorRemessaDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.repository.ProtestoRepository;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class ProtestoRemessaDivergenciaDevedorService {

    /**
     * Registration types whose current people come from owner records through
     * CadastroGeralRepository.findProprietario.
     */
    private static final List<TipoCadastro> TIPOS_CADASTRO_PROPRIETARIO = List.of(TipoCadastro.IMOBILIARIO, TipoCadastro.RURAL);

    /**
     * Only documents of these types are compared; any other type never yields a divergence.
     */
    private static final List<TipoCadastro> TIPOS_COM_COMPARACAO = List.of(
            TipoCadastro.IMOBILIARIO,
            TipoCadastro.RURAL,
            TipoCadastro.MOBILIARIO
    );

    private final ParametroGeralService parametroGeralService;

    private final ProtestoRepository protestoRepository;

    private final CadastroGeralRepository cadastroGeralRepository;

    private final ContratoSocialPessoaService contratoSocialPessoaService;

    @Transactional(readOnly = true)
    public List<DivergenciaDevedorRemessaDTO> verificarDivergencias(
            Set<Long> idsProtesto
    ) {
        // When the general parameter is off, the result is empty whatever ids are passed, and no
        // protest is loaded.
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.GERA_INFO_PROPRIETARIO_ARQ_REMESSA)) {
            return List.of();
        }
        if (Objects.isNull(idsProtesto) || idsProtesto.isEmpty()) {
            return List.of();
        }
        return protestoRepository.findByIdInWithDocumentoPessoas(idsProtesto)
                .stream()
                .map(this::verificarDivergenciaProtesto)
                .flatMap(Optional::stream)
                .sorted(
                        Comparator.comparing(DivergenciaDevedorRemessaDTO::getExercicioDocumento)
                                .thenComparing(DivergenciaDevedorRemessaDTO::getDocumento)
                )
                .collect(Collectors.toList());
    }

    private Optional<DivergenciaDevedorRemessaDTO> verificarDivergenciaProtesto(Protesto protesto) {
        Documento documento = protesto.getDocumento();
        if (Objects.isNull(documento) || Objects.isNull(documento.getTipoCadastro())) {
            return Optional.empty();
        }
        if (!TIPOS_COM_COMPARACAO.contains(documento.getTipoCadastro())) {
            return Optional.empty();
        }
        Set<Long> idsCda = extrairIdsCda(documento);
        Set<Long> idsCadastro = extrairIdsCadastro(documento);
        // Set equality ignores order and repeats. Document {10, 20} against registration {20, 10}
        // is no divergence, while {10} against {10, 20} is one.
        if (idsCda.equals(idsCadastro)) {
            return Optional.empty();
        }
        return Optional.of(DivergenciaDevedorRemessaDTO.of(protesto, documento));
    }

    private Set<Long> extrairIdsCda(Documento documento) {
        // For MOBILIARIO the company's own Pessoa is dropped from the document side, so only its
        // partners are compared with the contract participants. For example, company 5 with
        // document people 5, 8 and 9 gives {8, 9}. For other types empresaId is null, and since
        // null ids are filtered out first, nothing is removed.
        Long empresaId = TipoCadastro.MOBILIARIO.equals(documento.getTipoCadastro()) ?
                Optional.ofNullable(documento.getCadastroGeral())
                        .map(CadastroGeral::getPessoa)
                        .map(Pessoa::getId)
                        .orElse(null) : null;

        return documento.getDocumentoPessoas().stream()
                .filter(dp -> Objects.nonNull(dp.getPessoa()))
                .map(dp -> dp.getPessoa().getId())
                .filter(Objects::nonNull)
                .filter(id -> !Objects.equals(id, empresaId))
                .collect(Collectors.toCollection(HashSet::new));
    }

    private Set<Long> extrairIdsCadastro(Documento documento) {
        TipoCadastro tipoCadastro = documento.getTipoCadastro();
        Long codigoCadastroGeral = documento.getCodigoCadastroGeral();
        // Without a registration code the registration side is empty. Any document with a non-null
        // person id is then reported, while a document without such ids is not.
        if (Objects.isNull(codigoCadastroGeral)) {
            return Set.of();
        }
        if (TIPOS_CADASTRO_PROPRIETARIO.contains(tipoCadastro)) {
            return cadastroGeralRepository.findProprietario(tipoCadastro.getValue(), codigoCadastroGeral)
                    .stream()
                    .map(r -> r.getPessoa())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toCollection(HashSet::new));
        }
        // TipoCadastro.MOBILIARIO
        return extrairIdsSociosCadastro(codigoCadastroGeral);
    }

    private Set<Long> extrairIdsSociosCadastro(Long codigoCadastroGeral) {
        return contratoSocialPessoaService.findParticipantesUltimoContrato(codigoCadastroGeral)
                .stream()
                .map(p -> p.getPessoa())
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(HashSet::new));
    }

}
