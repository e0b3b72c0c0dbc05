package br.com.ralronex.tributos.service.webiss;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.EnderecoCorrespondenciaDTO;
import br.com.ralronex.tributos.dto.webiss.CadastroPessoaJuridicaWebIssDTO;
import br.com.ralronex.tributos.service.CadastroMobiliarioService;
import br.com.ralronex.tributos.service.EnderecoCorrespondenciaService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Business registrations (cadastro mobiliário) as WebISS reads them: the legal-person data of a
 * CNPJ, and the CNPJs included or changed in a period. Registrations logically deleted, or whose
 * answer to the parameterised field (CAMPORESPOSTACADIGNORARWEBISS) is one of the alternatives of
 * ALTERNATIVASCADIGNORARWEBISS, are not sent.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class CadastroMobiliarioWebIssService {

    private final CadastroMobiliarioService cadastroMobiliarioService;
    private final EnderecoCorrespondenciaService enderecoCorrespondenciaService;
    private final ParametroGeralService parametroGeralService;

    public List<CadastroPessoaJuridicaWebIssDTO> findCadastroMobiliarioByCnpj(String cnpjCpf) {
        Long codigoCampoDataRegistroOrgao = parametroGeralService.getParamValueAsLong(
            ParametroGeralEnum.CAMPO_DATA_REGISTRO_ORGAO_WEBISS, MODULO_TRIBUTARIO.getValue());
        Long codigoCampoNivelProfissional = parametroGeralService.getParamValueAsLong(
            ParametroGeralEnum.CAMPO_NIVEL_PROFISSIONAL_WEBISS, MODULO_TRIBUTARIO.getValue());
        Predicate<CadastroMobiliario> enviado = filtroEnvio();

        return cadastroMobiliarioService.findByCnpj(cnpjCpf).stream()
            .filter(enviado)
            .map(cadastro -> CadastroPessoaJuridicaWebIssDTO.from(cadastro, getEnderecoCorrespondencia(cadastro),
                codigoCampoDataRegistroOrgao, codigoCampoNivelProfissional))
            .toList();
    }

    /**
     * CNPJ/CPF of every registration whose inclusion or change time falls in the period, each
     * once, in the order found.
     */
    public List<String> findCadastroGeralAlteradosWebIss(LocalDateTime dataHoraInicial, LocalDateTime dataHoraFinal) {
        Predicate<CadastroMobiliario> enviado = filtroEnvio();
        return cadastroMobiliarioService.findCnpjsPorPeriodo(dataHoraInicial, dataHoraFinal).stream()
            .filter(enviado)
            .map(CadastroMobiliario::getPessoa)
            .filter(Objects::nonNull)
            .map(Pessoa::getCnpjCpf)
            .filter(StringUtils::isNotBlank)
            .distinct()
            .toList();
    }

    /** Correspondence address of the registration when it has a correspondence type, else null. */
    private EnderecoCorrespondenciaDTO getEnderecoCorrespondencia(CadastroMobiliario cadastro) {
        if (cadastro.getTipoEnderecoCorrespondencia() == null) {
            return null;
        }
        try {
            return enderecoCorrespondenciaService.findEnderecoCorrespondenciaByIdAndTipo(cadastro.getId(),
                cadastro.getTipoEnderecoCorrespondencia());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Keeps registrations not logically deleted and not marked to be ignored. The ignore field is
     * a dynamic field code and the alternatives a comma-separated list of alternative codes (the
     * same code-based reading as the CAMPODATAREGISTROORGAOWEBISS field); either parameter left
     * blank ignores nothing.
     */
    private Predicate<CadastroMobiliario> filtroEnvio() {
        Long codigoCampoIgnorar = parametroGeralService.getParamValueAsLong(
            ParametroGeralEnum.CAMPO_RESPOSTA_BOLETIM_IGNORAR_WEBISS, MODULO_TRIBUTARIO.getValue());
        Set<Long> alternativasIgnorar = getAlternativasIgnorar();

        Predicate<CadastroMobiliario> ativo = cadastro -> !Boolean.TRUE.equals(cadastro.getExclusaoLogica());
        if (codigoCampoIgnorar == null || alternativasIgnorar.isEmpty()) {
            return ativo;
        }
        return ativo.and(cadastro -> Optional.ofNullable(cadastro.getRespostasMobiliarios())
            .orElse(Collections.emptyList())
            .stream()
            .filter(resposta -> resposta.getCampo() != null
                && Objects.equals(resposta.getCampo().getCodigo(), codigoCampoIgnorar))
            .noneMatch(resposta -> resposta.getAlternativa() != null
                && alternativasIgnorar.contains(resposta.getAlternativa().getCodigo())));
    }

    private Set<Long> getAlternativasIgnorar() {
        String valor = parametroGeralService.getParamValueAsString(
            ParametroGeralEnum.ALTERNATIVAS_BOLETIM_IGNORAR_WEBISS, MODULO_TRIBUTARIO.getValue());
        if (StringUtils.isBlank(valor)) {
            return Collections.emptySet();
        }
        try {
            return Arrays.stream(valor.split(","))
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .map(Long::valueOf)
                .collect(Collectors.toSet());
        } catch (NumberFormatException e) {
            throw new EloValidationException(String.format(
                "Não foi possível converter o valor do parâmetro '%s'. Utilizar apenas códigos separados por vírgula. Ex: 1,2,3. Valor Atual: %s",
                ParametroGeralEnum.ALTERNATIVAS_BOLETIM_IGNORAR_WEBISS.getDescricao(), valor));
        }
    }
}
