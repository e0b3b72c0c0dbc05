/*
 * Applies one bulk-edit request to a single mobiliário cadastro by copying each requested field
 * value onto the entity. The public entry point reads the professionals-to-keep map from the
 * filter once, then sends each field/value pair through a dispatcher. The dispatcher skips entries
 * with no origin or a blank value, and converts the text value to the target type (Long,
 * LocalDate, BigDecimal or String) before calling the setter. Professional fields go to a helper
 * that flags current professionals for removal and appends a new one. All calls for one cadastro
 * share that map.
 */
package br.com.ralronex.tributos.service.edicaoemmassa;

import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioProfissional;
import br.com.ralronex.tributos.dto.CamposEdicaoMassa;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.dto.edicaomassa.ValorProfissional;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class EdicaoEmMassaMobiliarioService {

    /**
     * Changes are made on the cadastro object passed in; nothing is saved or returned here.
     */
    public void handleChangeCadastro(final EdicaoEmMassaFiltroDTO filtro, final CadastroMobiliario cadastro) {
        // Built once per cadastro and passed by reference to every field handler, so later fields
        // in the loop see the professionals added by earlier ones.
        final Map<Long, List<Long>> profissionaisParaManter = filtro.getProfissionaisParaManter(cadastro.getId());

        // Fields are applied in the order getCamposValues returns them; if the same origin appears
        // twice, the last value wins.
        filtro.getCamposValues().forEach(campoValor -> this.handleChangeCadastro(cadastro, campoValor, profissionaisParaManter));
    }

    private void handleChangeCadastro(final CadastroMobiliario cadastro, final CamposEdicaoMassa campoValor,
            final Map<Long, List<Long>> profissionaisParaManter) {

        // The switch below cannot take a null enum without a NullPointerException, so a field with
        // no origin is logged and skipped here.
        if (Objects.isNull(campoValor.getCampo().getOrigemCampo())) {
            log.info("Origem do campo não encontrada, para o cadastro de id: {} e campo: {}", cadastro.getId(),
                    campoValor.getCampo().getId());
            return;
        }

        // isBlank is true for null, "" and whitespace-only text such as "  ", so a bulk edit can
        // never clear a field; it can only set one.
        if (StringUtils.isBlank(campoValor.getValor())) {
            log.info("Valor nulo ou vazio ignorado para o campo: {} no cadastro de id: {}", campoValor.getCampo().getOrigemCampo(),
                    cadastro.getId());
            return;
        }

        // Each numeric case throws NumberFormatException on text such as "12a". Each date case
        // needs ISO year-month-day text or throws DateTimeParseException. Either exception ends
        // the whole loop in the caller.
        switch (campoValor.getCampo().getOrigemCampo()) {
            case CADASTRO_MOBILIARIO_PROFISSIONAL:
                this.prepareToSaveMobiliarioProfissionais(campoValor, cadastro, profissionaisParaManter);
                break;
            case NUMERO_MOBILIARIO:
                cadastro.setNumero(campoValor.getValor());
                break;
            case CEP_MOBILIARIO:
                // Long.valueOf accepts only digits with an optional sign, so a CEP sent with a
                // hyphen or spaces is rejected here.
                cadastro.setCep(Long.valueOf(campoValor.getValor()));
                break;
            case NUMERO_ALVARA:
                cadastro.setNumeroAlvara(Long.valueOf(campoValor.getValor()));
                break;
            case EXERCICIO_ALVARA:
                cadastro.setExercicioAlvara(Long.valueOf(campoValor.getValor()));
                break;
            case DATA_ALVARA:
                cadastro.setDataAlvara(LocalDate.parse(campoValor.getValor()));
                break;
            case DATA_VALIDADE_ALVARA:
                cadastro.setDataValidadeAlvara(LocalDate.parse(campoValor.getValor()));
                break;
            case DATA_ABERTURA:
                cadastro.setDataAbertura(LocalDate.parse(campoValor.getValor()));
                break;
            case ID_PROCESSO_ABERTURA:
                cadastro.setIdProcessoAbertura(Long.valueOf(campoValor.getValor()));
                break;
            case PROTOCOLO:
                cadastro.setProtocolo(campoValor.getValor());
                break;
            case OBSERVACAO_ALVARA:
                cadastro.setObservacaoAlvara(campoValor.getValor());
                break;
            case DATA_AUDITORIA_INICIO:
                cadastro.setDataAuditoriaInicio(LocalDate.parse(campoValor.getValor()));
                break;
            case DATA_AUDITORIA_FIM:
                cadastro.setDataAuditoriaFim(LocalDate.parse(campoValor.getValor()));
                break;
            case DATA_HOMOLOGACAO:
                cadastro.setDataHomologacao(LocalDate.parse(campoValor.getValor()));
                break;
            case EXERCICIO_PROCESSO_ABERTURA:
                cadastro.setExercicioProcessoAbertura(Long.valueOf(campoValor.getValor()));
                break;
            case AREA_UTILIZADA:
                // new BigDecimal keeps the scale of the text: "12.50" is stored with scale 2 and
                // "12.5" with scale 1.
                cadastro.setAreaUtilizada(new BigDecimal(campoValor.getValor()));
                break;
            case AREA_CONSTRUIDA_MOBILIARIO:
                cadastro.setAreaConstruida(new BigDecimal(campoValor.getValor()));
                break;
            case AREA_BOMBEIRO:
                cadastro.setAreaBombeiro(new BigDecimal(campoValor.getValor()));
                break;
            case AREA_PATIO:
                cadastro.setAreaPatio(new BigDecimal(campoValor.getValor()));
                break;
            case AREA_PUBLICIDADE_1:
                cadastro.setAreaPublicidade1(new BigDecimal(campoValor.getValor()));
                break;
            case AREA_PUBLICIDADE_2:
                cadastro.setAreaPublicidade2(new BigDecimal(campoValor.getValor()));
                break;
            case QTD_FUNCIONARIO:
                cadastro.setQtdeFuncionario(Long.valueOf(campoValor.getValor()));
                break;
            // An origin that has a value but no case in this switch gets the same log line as a
            // missing origin and leaves the cadastro unchanged.
            default:
                log.info("Origem do campo não encontrada, para o cadastro de id: {} e campo: {}", cadastro.getId(),
                        campoValor.getCampo().getId());
                break;
        }
    }

    /**
     * Flags the cadastro's current professionals for removal against the shared keep map, then
     * appends a new professional built from the edit value and records it in that map.
     */
    private void prepareToSaveMobiliarioProfissionais(final CamposEdicaoMassa campoValor, final CadastroMobiliario cadastro,
            final Map<Long, List<Long>> profissionaisParaManter) {

        // The cast assumes that, for this origin, getValorEdicaoMassa holds a ValorProfissional;
        // any other type throws ClassCastException.
        final ValorProfissional valorEdicaoMassa = (ValorProfissional) campoValor.getValorEdicaoMassa();
        final CadastroMobiliarioProfissional profissional = CadastroMobiliarioProfissional.from(cadastro, valorEdicaoMassa.getId(),
                valorEdicaoMassa.getCbo());

        // Entries are only flagged with setToRemove and stay in the collection. The check runs
        // before the new professional is appended, so that entry is not tested in this pass.
        cadastro.getCadastroMobiliarioProfissionais().forEach(p -> {
            if (p.dontExistIn(profissionaisParaManter)) {
                p.setToRemove(TRUE);
            }
        });

        // The new professional is appended without checking whether an equal entry is already in
        // the collection.
        cadastro.getCadastroMobiliarioProfissionais().add(profissional);
        // Recording the new professional under this cadastro's id lets a later professional field
        // in the same loop find it in the map passed to dontExistIn.
        profissionaisParaManter.get(cadastro.getId()).add(profissional.getProfissional());
    }

}
