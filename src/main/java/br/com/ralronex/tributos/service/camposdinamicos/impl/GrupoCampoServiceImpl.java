/*
 * Keeps groups of dynamic fields for a feature and blocks any save that would break the field
 * rules, using the CrudService beforeSave hook. Before the hook goes on, beforeSave links each
 * field to its group and calls validaCadastroCampoDinamico. That check first looks for identifiers
 * repeated across all groups of the same feature. It then checks each validation's dependent field
 * against the names returned by getCamposParaValidacao. That list merges the feature's stored
 * dynamic fields with annotated fixed fields of a domain class chosen by feature, and two query
 * methods pass straight through to CampoRepository.
 */
package br.com.ralronex.tributos.service.camposdinamicos.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.dto.camposdinamicos.CampoValidacaoDTO;
import br.com.ralronex.tributos.repository.camposdinamicos.CampoRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.GrupoCampoRepository;
import br.com.ralronex.tributos.service.camposdinamicos.GrupoCampoService;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class GrupoCampoServiceImpl extends CrudService<GrupoCampo, Long> implements GrupoCampoService {

    private final GrupoCampoRepository grupoCampoRepository;
    private final CampoRepository campoRepository;

    public GrupoCampoServiceImpl(GrupoCampoRepository grupoCampoRepository, CampoRepository campoRepository) {
        this.grupoCampoRepository = grupoCampoRepository;
        this.campoRepository = campoRepository;
    }

    @Override
    protected void beforeSave(GrupoCampo grupoCampo, Authentication authentication) {
        // Fields with no owning group are given this group; a field that already points to a group
        // keeps that reference.
        grupoCampo.getCampos().forEach(campo -> {
            if (Objects.isNull(campo.getGrupoCampo()))
                campo.setGrupoCampo(grupoCampo);
        });

        validaCadastroCampoDinamico(grupoCampo);
        // This runs only when validation did not throw, so a rejected group never reaches the
        // parent save logic.
        super.beforeSave(grupoCampo, authentication);
    }

    @Override
    public List<CampoDetalheDTO> getCampoDetalhesPorFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos) {
        return campoRepository.getCampoDetalhesPorFuncionalidade(funcionalidadeCampos);
    }

    @Override
    public List<CampoDetalheDTO> getCamposByFuncionalidade(List<FuncionalidadeCampo> funcionalidadeCampos) {
        return campoRepository.getCamposByFuncionalidade(funcionalidadeCampos);
    }

    private void validaCadastroCampoDinamico(GrupoCampo grupoCampo) {

        // Gathers every field of every stored group with the same feature. When editing (id set),
        // this group's own stored fields are dropped so they are not counted against their
        // incoming versions. Example: stored group 7 has "area" and the edit of group 7 still has
        // "area"; the filter removes the stored copy, leaving a single "area". For a new group
        // (null id) nothing is filtered.
        List<Campo> campos = grupoCampoRepository.findByFuncionalidade(grupoCampo.getFuncionalidade()).stream()
                .map(GrupoCampo::getCampos)
                .flatMap(Collection::stream)
                .filter(campo -> {
                    if(Objects.nonNull(grupoCampo.getId()))
                        return !campo.getGrupoCampo().equals(grupoCampo);
                    return true;
                })
                .collect(Collectors.toList());
        
        // Adding the incoming fields makes repeats inside this group count too, e.g. a new group
        // with two fields both named "area".
        campos.addAll(grupoCampo.getCampos());
        
        List<String> identificadoresDuplicados = ListUtils.findDuplicateItems(
                campos.stream().map(Campo::getIdentificador).collect(Collectors.toList())
        );

        // Any repeated identifier stops the save before the per-field checks below run, and all
        // repeated identifiers are listed in one message.
        if (!identificadoresDuplicados.isEmpty()) throw new EloValidationException(String.format(
                "Existem identificadores duplicados na funcionalidade %s: %s.",
                grupoCampo.getFuncionalidade().getDescricao(), String.join(", ", identificadoresDuplicados)));

        // Dependency names are loaded from the repository plus fixed class fields, not from the
        // incoming group itself.
        List<CampoValidacaoDTO> camposPossiveis = getCamposParaValidacao(grupoCampo.getFuncionalidade());
        // Errors are collected so that one exception reports every problem instead of only the
        // first.
        List<String> erros = new ArrayList<>();

        grupoCampo.getCampos().forEach(campo -> {
            // A multiple-choice field with an empty alternatives list is an error, but other
            // fields are still checked.
            if (TipoCampo.MULTIPLA_ESCOLHA.equals(campo.getTipo()) && campo.getAlternativas().isEmpty()) {
                erros.add(String.format("O campo múltipla escolha '%s' deve ter ao menos uma alternativa.", campo.getDescricao()));
            }
            campo.getValidacoes().forEach(validacao -> {
                // The name match ignores case, so a dependency "Area" is satisfied by a field
                // named "area".
                if(camposPossiveis.stream().noneMatch(
                        c -> c.getNome().equalsIgnoreCase(validacao.getCampoDependente())
                )) {
                    erros.add(
                            String.format("Validação do campo '%s' - O campo dependente '%s' não foi localizado.",
                                    campo.getDescricao(), validacao.getCampoDependente())
                    );
                }
            });
        });

        // %n breaks the line after the heading, and the errors are joined one per line.
        if (!erros.isEmpty()) throw new EloValidationException(String.format("Existem inconsistências no cadastro de campos:%n%s",
                String.join("\n", erros)));

    }

    /**
     * Builds the list of names a validation may refer to. Dynamic fields of the feature come
     * first, mapped by CampoValidacaoDTO.from, followed by fixed fields of the class tied to the
     * feature. SEGMENTO adds both the property fields and the segment fields, while any other
     * feature adds no fixed fields.
     */
    @Override
    public List<CampoValidacaoDTO> getCamposParaValidacao(FuncionalidadeCampo funcionalidadeCampo) {
        Stream<CampoValidacaoDTO> camposDinamicos = campoRepository.findAllByGrupoFuncionalidade(funcionalidadeCampo)
                .stream().map(CampoValidacaoDTO::from);

        // Switching on a null feature throws NullPointerException.
        switch (funcionalidadeCampo){
            case TERRENO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliario.class,
                        "Cadastro Imobiliário"));
                break;
            case SEGMENTO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliario.class,
                        "Cadastro Imobiliário"));
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroImobiliarioSegmento.class,
                        "Segmento"));
                break;
            case MOBILIARIO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(CadastroMobiliario.class,
                        "Cadastro Mobiliário"));
                break;
            case LOGRADOURO:
                camposDinamicos = Stream.concat(camposDinamicos, getCamposFixos(LogradouroTestada.class,
                        "Logradouro Testada"));
                break;
            default:
                break;
        }

        // The streams are lazy, so the repository result and reflection are only consumed here.
        return camposDinamicos.collect(Collectors.toList());

    }

    private Stream<CampoValidacaoDTO> getCamposFixos(Class classToInspect, String name) {

        return Stream.of(classToInspect.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(DynamicValidation.class))
                .map(annotatedField -> {
                    // The filter above guarantees at least one annotation, so reading element 0
                    // cannot go out of bounds.
                    DynamicValidation[] annotation = annotatedField.getAnnotationsByType(DynamicValidation.class);
                    CampoValidacaoDTO campoValidacaoDTO = new CampoValidacaoDTO();
                    campoValidacaoDTO.setNome(annotatedField.getName());
                    campoValidacaoDTO.setDescricao(annotation[0].label());
                    campoValidacaoDTO.setDescricaoGrupo(name);
                    campoValidacaoDTO.setDinamico(Boolean.FALSE);
                    return campoValidacaoDTO;
                });

    }
}
