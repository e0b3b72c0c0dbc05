/*
 * Creates print batches for a tax calculation and supplies the field catalogues used to filter
 * batches and for bulk editing. createConfiguracaoAndLote checks that the calculation is in
 * DEBITO_GERADO, saves the batch configuration, loads matching items through the repository,
 * groups them by key and hands the groups to CalculoLoteImpressaoService. findByCalculoId pages
 * saved configurations, limited to one calculation by an RSQL clause. searchCampos builds field
 * lists from annotated DTO classes and dynamic field groups, picking real-estate or business
 * fields by bulk-edit type, then filters them by table and free text.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteDTO;
import br.com.ralronex.tributos.calculo.dto.CampoBairroDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroGeralDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroMobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCidadeDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.CampoIsencaoDTO;
import br.com.ralronex.tributos.calculo.dto.CampoLogradouroDTO;
import br.com.ralronex.tributos.calculo.dto.CampoPessoaDTO;
import br.com.ralronex.tributos.calculo.dto.CampoSetorDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.dto.MobiliarioProfissionalDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoGeracaoLoteRepository;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.UTILIZA_BOLETIM_LOGRADOURO;
import static br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo.LOGRADOURO;
import static br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo.TERRENO;
import static br.com.ralronex.tributos.util.AutoCompleteDetailUtils.getCamposFromAnnotation;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Arrays.asList;
import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.groupingBy;

@Service
@RequiredArgsConstructor
public class CalculoGeracaoLoteService extends CrudService<CalculoGeracaoLote, Long> {

    private final CalculoService calculoService;
    private final CalculoGeracaoLoteRepository calculoGeracaoLoteRepository;
    private final CalculoLoteImpressaoService calculoLoteImpressaoService;
    private final GrupoCampoService grupoCampoService;
    private final ParametroGeralService parametroGeralService;

    /**
     * Fails before anything is saved if the calculation is missing or not in DEBITO_GERADO.
     * Otherwise it persists the configuration first, then builds and stores the print batches from
     * the same entity.
     */
    public CalculoGeracaoLoteDTO createConfiguracaoAndLote(CalculoGeracaoLoteDTO calculoGeracaoLoteDTO) {
        var calculo = getCalculo(calculoGeracaoLoteDTO.getIdCalculo());
        // Only calculations whose debits were already generated can be batched; any other
        // situation is rejected, and its description is put in the message.
        if (!SituacaoCalculo.DEBITO_GERADO.equals(calculo.getSituacao())) {
            throw new EloValidationException(format("Não é possível gerar lotes de impressão para cálculo na situação %s", calculo.getSituacao().getDescricao()));
        }

        var calculoGeracaoLote = calculoGeracaoLoteDTO.toEntity(calculo);
        // The returned DTO is built from the saved entity, so it carries the persisted state
        // rather than the request's.
        CalculoGeracaoLoteDTO loteDTO = CalculoGeracaoLoteDTO.of(calculoGeracaoLoteRepository.save(calculoGeracaoLote));

        // Item loading uses the request DTO as its filter, not the saved entity.
        var lotes = getItensLoteImpressao(calculoGeracaoLoteDTO);
        calculoLoteImpressaoService.createLoteImpressao(calculoGeracaoLote, lotes);
        return loteDTO;
    }

    protected Map<String, List<LoteItemDTO>> getItensLoteImpressao(CalculoGeracaoLoteDTO calculoGeracaoLoteDTO) {
        // An empty result is an error, so a batch configuration never yields an empty set of
        // batches.
        Set<LoteItemDTO> loteItemDTOS = calculoGeracaoLoteRepository.loadItensLoteImpressao(calculoGeracaoLoteDTO);
        if (loteItemDTOS.isEmpty()) {
            throw new EloValidationException("Não possui cadastros para geração do lote de impressão.");
        }

        // Without groupings every item goes into a single "Geral" lot
        if (calculoGeracaoLoteDTO.getAgrupamentos().isEmpty()) {
            return loteItemDTOS.stream().collect(groupingBy(loteItemDTO -> "Geral"));
        }

        // Each distinct agrupamento becomes one map key. For example, items with groups "A", "A",
        // "B" give {"A": 2 items, "B": 1 item}. Collectors.groupingBy throws if any item's
        // agrupamento is null.
        return loteItemDTOS.stream().collect(groupingBy(LoteItemDTO::getAgrupamento));
    }

    /**
     * A missing id is reported as a validation error, not as an empty result.
     */
    private Calculo getCalculo(Long idCalculo) {
        return calculoService.findById(idCalculo).orElseThrow(() -> new EloValidationException(format("Não foi possível encontrar o cálculo com id: %d", idCalculo)));
    }

    public Page<CalculoGeracaoLoteDTO> findByCalculoId(Long idCalculo, String search, Pageable pageable) {
        // For idCalculo 7 this produces "calculo.id==7".
        final String idClause = format("calculo.id==%d", idCalculo);
        // The search is later wrapped in parentheses, so an unbalanced filter could close the
        // wrapping group early and change how the "and" combines with the id clause.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // For example, search "nome==X" becomes "(calculo.id==7) and (nome==X)". A blank search
        // uses only the id clause.
        final String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);

        return findByRsql(searchWithIdClause, pageable).map(CalculoGeracaoLoteDTO::of);
    }

    /**
     * Matches are case-insensitive substrings of table, name or description, so "rua" matches
     * "Rua" in any of the three. A blank search returns the list unfiltered.
     */
    public List<CampoDetalheDTO> searchCampos(String search, String tabela, TipoEdicaoEmMassa tipo) {
        var campos = getCampos(tabela, tipo);
        if (StringUtils.isNotBlank(search)) {
            return campos.stream().filter(item ->
                    item.getTabela().toLowerCase().contains(search.toLowerCase()) ||
                            item.getNome().toLowerCase().contains(search.toLowerCase()) ||
                            item.getDescricao().toLowerCase().contains(search.toLowerCase())
            ).collect(Collectors.toList());
        }
        return campos;
    }

    /**
     * Returns a new mutable list each call, which getCamposImobiliarioEdicaoEmMassa relies on when
     * it appends more fields.
     */
    public List<CampoDetalheDTO> getCamposImobiliario() {
        List<CampoDetalheDTO> campos = new ArrayList<>();
        campos.addAll(getCamposFromAnnotation(CampoCadastroImobiliarioDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoCadastroGeralDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoCidadeDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoBairroDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoPessoaDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoLogradouroDTO.class));

        Boolean utilizaBoletimLogradouro = parametroGeralService.getParamValueAsBoolean(UTILIZA_BOLETIM_LOGRADOURO);
        // The parameter must be configured. Only a null value is an error, while an explicit false
        // is accepted.
        if (Objects.isNull(utilizaBoletimLogradouro)) {
            throw new EloValidationException("Não foi possível encontrar o parâmetro Utiliza Boletim Logradouro");
        }

        // When the parameter is true, the dynamic groups for both TERRENO and LOGRADOURO are
        // added. Otherwise only TERRENO is added.
        if (TRUE.equals(utilizaBoletimLogradouro)) {
            campos.addAll(grupoCampoService.getCamposByFuncionalidade(asList(TERRENO, LOGRADOURO)));

        } else {
            campos.addAll(grupoCampoService.getCamposByFuncionalidade(Collections.singletonList(TERRENO)));
        }

        return campos;
    }

    private List<CampoDetalheDTO> getCamposMobiliario() {
        List<CampoDetalheDTO> campos = new ArrayList<>();
        campos.addAll(getCamposFromAnnotation(CampoCadastroMobiliarioDTO.class));
        campos.addAll(getCamposFromAnnotation(MobiliarioProfissionalDTO.class));
        return campos;
    }

    private List<CampoDetalheDTO> getCamposImobiliarioEdicaoEmMassa() {
        // Appends sector and exemption fields to a fresh list, so the plain real-estate list seen
        // by other callers is unchanged.
        List<CampoDetalheDTO> campos = getCamposImobiliario();
        campos.addAll(getCamposFromAnnotation(CampoSetorDTO.class));
        campos.addAll(getCamposFromAnnotation(CampoIsencaoDTO.class));
        return campos;
    }

    private List<CampoDetalheDTO> getCamposEdicaoEmMassa(TipoEdicaoEmMassa tipo) {
        // Any type other than MOBILIARIO falls through to the real-estate bulk-edit fields.
        if (TipoEdicaoEmMassa.MOBILIARIO.equals(tipo)) {
            return getCamposMobiliario();
        }
        return getCamposImobiliarioEdicaoEmMassa();
    }

    private List<CampoDetalheDTO> getCampos(String tabela, TipoEdicaoEmMassa tipo) {
        List<CampoDetalheDTO> campos;
        // Without a bulk-edit type, the plain real-estate list is used, without the sector and
        // exemption fields.
        if (nonNull(tipo)) {
            campos = getCamposEdicaoEmMassa(tipo);
        } else {
            campos = getCamposImobiliario();
        }
        if (tabela != null) {
            // The table filter is an exact, case-insensitive match, unlike the substring match in
            // searchCampos.
            return campos.stream().filter(campo -> campo.getTabela().equalsIgnoreCase(tabela)).collect(Collectors.toList());
        }
        return campos;
    }
}
