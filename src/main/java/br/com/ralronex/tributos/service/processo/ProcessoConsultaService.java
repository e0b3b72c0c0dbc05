/*
 * Searches processes for a user query in one of two external systems, chosen by an entity
 * parameter: the protocol client or the digital process client, both injected as optional Feign
 * clients. consultar reads the configured origin, and the matching private path then builds an
 * RSQL filter from the search text. That path adds a default descending sort when the request has
 * none, calls the client, adapts each result to ProcessoConsultaDTO and copies the paging figures
 * into a new page. Taking a path whose client bean is absent raises a validation error.
 */
package br.com.ralronex.tributos.service.processo;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.processodigital.client.feign.ProcessFeign;
import br.com.ralronex.processodigital.dto.ProcessDTO;
import br.com.ralronex.protocolo.client.feign.ProcessoClientFeign;
import br.com.ralronex.protocolo.dto.ProcessoDTO;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.dto.processo.ProcessoConsultaDTO;
import br.com.ralronex.tributos.dto.processo.ProcessoDigitalAdapter;
import br.com.ralronex.tributos.dto.processo.ProtocoloProcessoAdapter;
import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;
import br.com.ralronex.tributos.service.ParametroEntidadeService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProcessoConsultaService {

    /**
     * Field list passed as the projection argument of the digital client's findAllBy.
     */
    private static final String PROJECAO_CAMPOS_DIGITAL =
            "number,year,numberYear,processType.id,processType.name,subject.name,id";

    private final ParametroEntidadeService parametroEntidadeService;
    /**
     * Optional, so the service starts even where a client bean is absent; presence is checked only
     * when a query needs that client.
     */
    private final Optional<ProcessoClientFeign> processoClientFeign;
    private final Optional<ProcessFeign> processFeign;

    public EloPage<ProcessoConsultaDTO> consultar(String search, Pageable pageable, Long entidade) {
        OrigemConsultaProcesso origem = getOrigemConfigurada();

        // Any other origin, including null, falls through to the protocol client.
        if (OrigemConsultaProcesso.PROCESSO_DIGITAL.equals(origem)) {
            return consultarProcessoDigital(search, pageable);
        }

        return consultarProtocolo(search, pageable, entidade);
    }

    public OrigemConsultaProcesso getOrigemConfigurada() {
        String valor = parametroEntidadeService.getParamValueAsString(
                ParametroEntidadeEnum.ORIGEM_CONSULTA_PROCESSO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );
        return OrigemConsultaProcesso.fromValue(valor);
    }

    private EloPage<ProcessoConsultaDTO> consultarProtocolo(
            String search, Pageable pageable, Long entidade) {
        ProcessoClientFeign client = processoClientFeign.orElseThrow(() ->
                new EloValidationException("O client do protocolo não está disponível no ambiente onpremise."));

        EloPage<ProcessoDTO> pagina = client.findAll(
                buildSearchProtocolo(search),
                comOrdenacaoPadrao(pageable, "id.ano"),
                entidade
        );

        return mapear(pagina, pagina.getContent().stream()
                .map(ProtocoloProcessoAdapter::from)
                .collect(Collectors.toList()));
    }

    private EloPage<ProcessoConsultaDTO> consultarProcessoDigital(String search, Pageable pageable) {
        ProcessFeign client = processFeign.orElseThrow(() ->
                new EloValidationException("O client do Processo Digital não está disponível no ambiente onpremise."));

        EloPage<ProcessDTO> pagina = client.findAllBy(
                buildSearchDigital(search),
                PROJECAO_CAMPOS_DIGITAL,
                comOrdenacaoPadrao(pageable, "year")
        );

        return mapear(pagina, pagina.getContent().stream()
                .map(ProcessoDigitalAdapter::from)
                .collect(Collectors.toList()));
    }

    /**
     * Keeps the caller's sort when one is given. Otherwise it keeps the page number and size and
     * sorts descending on the given property, so page 2 of size 20, unsorted, becomes page 2 of
     * size 20 ordered by id.ano descending.
     */
    private Pageable comOrdenacaoPadrao(Pageable pageable, String propriedade) {
        if (pageable.getSort().isSorted()) {
            return pageable;
        }
        return PageRequest.of(
                pageable.getPageNumber(),
                pageable.getPageSize(),
                Sort.by(propriedade).descending()
        );
    }

    private String buildSearchProtocolo(String value) {
        if (isBlank(value)) {
            // A blank search still sends a filter, using an all-wildcard name pattern.
            return "((pessoa.nome=='**'))";
        }
        String termo = value.trim();
        String nome = escaparValorRsql(termo, '\'');
        // A numeric term matches either the process number or the name: " 123 " trims to 123 and
        // yields ((id.numero==123) or (pessoa.nome=='*123*')). A text term matches the name only.
        if (isNumerico(termo)) {
            return "((id.numero==" + termo + ") or (pessoa.nome=='*" + nome + "*'))";
        }
        return "((pessoa.nome=='*" + nome + "*'))";
    }

    private String buildSearchDigital(String value) {
        // Sem filtro: retorna null
        if (isBlank(value)) {
            return null;
        }
        String termo = value.trim();
        // Termo numérico filtra pelo número exato; caso contrário, busca parcial em numberYear.
        if (isNumerico(termo)) {
            return "number==" + termo;
        }
        // The value is wrapped in double quotes, so only double quotes and backslashes are
        // escaped; 12/2020 gives numberYear=acc="*12/2020*".
        return "numberYear=acc=\"*" + escaparValorRsql(termo, '"') + "*\"";
    }

    private String escaparValorRsql(String value, char aspas) {
        // Backslashes are doubled first so that the backslash added before each quote is not
        // doubled again. With single quotes, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace(String.valueOf(aspas), "\\" + aspas);
    }

    /**
     * Rebuilds the page around the adapted content, copying the number, size and totals from the
     * client's page unchanged.
     */
    private <T> EloPage<ProcessoConsultaDTO> mapear(EloPage<T> origem, List<ProcessoConsultaDTO> conteudo) {
        EloPage<ProcessoConsultaDTO> pagina = new EloPage<>();
        pagina.setContent(conteudo);
        pagina.setNumber(origem.getNumber());
        pagina.setSize(origem.getSize());
        pagina.setNumberOfElements(origem.getNumberOfElements());
        pagina.setTotalElements(origem.getTotalElements());
        pagina.setTotalPages(origem.getTotalPages());
        return pagina;
    }

    private boolean isBlank(String value) {
        return Objects.isNull(value) || value.trim().isEmpty();
    }

    private boolean isNumerico(String value) {
        // The whole string must be digits, because String.matches anchors the pattern; 12a or -5
        // is not numeric.
        return value.matches("\\d+");
    }
}
