/*
 * Stores a print-file configuration together with its campos and builds the catalogue of fields
 * that can be chosen for it. Saving first links each campo to its parent. Loading and saving both
 * return a DTO that pairs the stored configuration with every field available for its TipoDivida.
 * That list joins fixed fields, read from annotated DTO classes, with dynamic fields from
 * GrupoCampoService. Which extra groups are added depends on whether the debt type maps to an
 * imobiliário or a mobiliário cadastro, and for imobiliário also on a general parameter.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfig;
import br.com.ralronex.tributos.calculo.domain.ArquivoGraficaConfigDTO;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.dto.CampoBairroDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroGeralDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroImobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCadastroMobiliarioDTO;
import br.com.ralronex.tributos.calculo.dto.CampoCidadeDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.dto.CampoLogradouroDTO;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;
import br.com.ralronex.tributos.util.AutoCompleteDetailUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class ArquivoGraficaConfigService extends CrudService<ArquivoGraficaConfig, Long> {

    private final ParametroGeralService parametroGeralService;
    private final GrupoCampoService grupoCampoService;

    public ArquivoGraficaConfigService(ParametroGeralService parametroGeralService, GrupoCampoService grupoCampoService) {
        this.parametroGeralService = parametroGeralService;
        this.grupoCampoService = grupoCampoService;
    }

    @Override
    protected void beforeSave(final ArquivoGraficaConfig arquivoGraficaConfig, final Authentication authentication) {
        // Campos that arrive without a parent, such as ones built from a DTO, get their
        // back-reference to this configuration before the base save runs. Campos that already
        // point at a parent are left unchanged.
        arquivoGraficaConfig.getCampos().forEach(arquivoGraficaConfigCampo -> {
            if (Objects.isNull(arquivoGraficaConfigCampo.getArquivoGraficaConfig())) {
                arquivoGraficaConfigCampo.setArquivoGraficaConfig(arquivoGraficaConfig);
            }
        });
        super.beforeSave(arquivoGraficaConfig, authentication);
    }

    public ArquivoGraficaConfigDTO loadDTO(Long id) {
        // An unknown id raises a not-found RestException instead of returning an empty result.
        final ArquivoGraficaConfig arquivoGraficaConfig = findById(id).orElseThrow(RestException::notFound);
        // A null search skips the filter, so the DTO carries every field available for the stored
        // TipoDivida.
        List<CampoDetalheDTO> campoDetalheDisponiveis = searchCampos(arquivoGraficaConfig.getTipoDivida(), null);
        return ArquivoGraficaConfigDTO.from(arquivoGraficaConfig, campoDetalheDisponiveis);
    }

    public ArquivoGraficaConfigDTO saveDTO(ArquivoGraficaConfigDTO dto) {
        // Without an id the DTO becomes a new entity. With an id the stored record must exist, or
        // a not-found error is raised, and the DTO's entity is merged into it.
        final ArquivoGraficaConfig arquivoGraficaConfigToSave = Optional.ofNullable(dto.getId())
                .map(value -> Optional.ofNullable(findOne(value))
                        .map(config -> config.merge(dto.toEntity())).orElseThrow(RestException::notFound))
                .orElse(dto.toEntity());
        // The result is reloaded by the saved id, so the returned DTO shows the persisted state
        // along with the available fields. No Authentication is passed.
        return loadDTO(save(arquivoGraficaConfigToSave, null).getId());
    }

    public void delete(final Long id) {
        // A missing id fails with not-found before any delete is attempted.
        final ArquivoGraficaConfig entity = Optional.ofNullable(findOne(id)).orElseThrow(RestException::notFound);
        delete(entity, null);
    }

    /**
     * Fixed fields come first, then dynamic ones, and the search keeps that order. A non-blank
     * search keeps items whose tabela or nome contains it, ignoring case; for example "BAIRRO"
     * matches tabela "bairro". A null or blank search returns everything.
     */
    public List<CampoDetalheDTO> searchCampos(TipoDivida tipoDivida, String search) {
        final List<CampoDetalheDTO> campos = new ArrayList<>();
        campos.addAll(getCamposFixos(tipoDivida));
        campos.addAll(getCamposDinamicos(tipoDivida));
        if (StringUtils.isNotBlank(search)) {
            return campos.stream().filter(item -> item.getTabela().toLowerCase().contains(search.toLowerCase())
                    || item.getNome().toLowerCase().contains(search.toLowerCase())).collect(Collectors.toList());
        }
        return campos;
    }

    /**
     * The cidade, bairro, logradouro and cadastro geral groups are always included. At most one of
     * the imobiliário or mobiliário groups is added. A debt type that maps to neither gets only
     * the four common groups.
     */
    private List<CampoDetalheDTO> getCamposFixos(TipoDivida tipoDivida) {
        List<CampoDetalheDTO> result = new ArrayList<>();
        result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoCidadeDTO.class));
        result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoBairroDTO.class));
        result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoLogradouroDTO.class));
        result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoCadastroGeralDTO.class));
        if (TipoCadastro.IMOBILIARIO.equals(Calculo.getTipoCadastroByTipoDivida(tipoDivida))) {
            result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoCadastroImobiliarioDTO.class));
        }
        if (TipoCadastro.MOBILIARIO.equals(Calculo.getTipoCadastroByTipoDivida(tipoDivida))) {
            result.addAll(AutoCompleteDetailUtils.getCamposFromAnnotation(CampoCadastroMobiliarioDTO.class));
        }

        return result;
    }

    /**
     * Dynamic fields exist only for imobiliário and mobiliário debt types. Any other type gets an
     * empty list.
     */
    private List<CampoDetalheDTO> getCamposDinamicos(TipoDivida tipoDivida) {
        List<CampoDetalheDTO> result = new ArrayList<>();
        if (TipoCadastro.IMOBILIARIO.equals(Calculo.getTipoCadastroByTipoDivida(tipoDivida))) {
            Boolean utilizaBoletimLogradouro = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_BOLETIM_LOGRADOURO);
            // A missing parameter stops the search with a validation error rather than being
            // treated as false.
            if (Objects.isNull(utilizaBoletimLogradouro)) {
                throw new EloValidationException("Não foi possível encontrar o parâmetro Utiliza Boletim Logradouro");
            }
            // Imobiliário always includes TERRENO fields. LOGRADOURO fields are added only when
            // the parameter is true.
            List<FuncionalidadeCampo> funcionalidades = new ArrayList<>();
            funcionalidades.add(FuncionalidadeCampo.TERRENO);
            if (Boolean.TRUE.equals(utilizaBoletimLogradouro)) {
                funcionalidades.add(FuncionalidadeCampo.LOGRADOURO);
            }
            result.addAll(grupoCampoService.getCamposByFuncionalidade(funcionalidades));
        }
        if (TipoCadastro.MOBILIARIO.equals(Calculo.getTipoCadastroByTipoDivida(tipoDivida))) {
            result.addAll(grupoCampoService.getCamposByFuncionalidade(Collections.singletonList(FuncionalidadeCampo.MOBILIARIO)));
        }
        return result;
    }
}
