/*
 * Holds a request to cancel debt instalments item by item: header fields such as entity, year,
 * date, reason, deduction type and process references, plus a list of per-tax item entries. Three
 * static factories build it from a parcel form, from plain values plus the logged-in user, or from
 * a litigation ruling DTO. addParcelaTributos fills the item list, toEntity turns the header into
 * a CancelamentoDebito, and getItensCanceladosByParcelas groups the items by instalment key.
 * Lombok @Data supplies the getters and setters these methods call.
 */
package br.com.ralronex.tributos.dto.cancelamento;

import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.TipoDeducao;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class CancelamentoTributosFormDTO {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    private String usuario;

    @NotNull
    private LocalDate dataCancelamento;

    private String motivo;

    @NotNull
    private MotivoDeducao motivoCancelamento;

    private Long situacaoLegal;

    private Long idProcesso;

    private Long exercicioProcesso;

    @NotNull
    private TipoDeducao tipoDeducao;

    /**
     * Defaults to TRUE. The plain-values factory sets it to FALSE, while the form factory copies
     * whatever the source holds, null included.
     */
    private Boolean porTributo = Boolean.TRUE;

    /**
     * Starts as an empty list, so a freshly built instance breaks this constraint until items are
     * added, but only where bean validation is actually run.
     */
    @Size(min = 1, message = "Deve conter ao menos uma parcela para cancelamento")
    private List<CancelamentoDebitoTributoDTO> parcelas = new ArrayList<>();

    private Boolean enviarEmail;

    private String mensagemEmail;

    private String processoSei;

    /**
     * Copies header fields only: the item list, enviarEmail and mensagemEmail are not carried into
     * the entity, and the key is made from entidade and exercicio alone. dataInclusao is the
     * system date at the moment of the call, not dataCancelamento.
     */
    public CancelamentoDebito toEntity() {
        CancelamentoDebito cancelamentoDebito = new CancelamentoDebito();

        CancelamentoDebitoPk pk = new CancelamentoDebitoPk();
        pk.setEntidade(this.getEntidade());
        pk.setExercicio(this.getExercicio());

        cancelamentoDebito.setId(pk);
        cancelamentoDebito.setDataInclusao(LocalDate.now());
        cancelamentoDebito.setDataCancelamento(this.getDataCancelamento());
        cancelamentoDebito.setSituacaoLegal(this.getSituacaoLegal());
        cancelamentoDebito.setIdProcesso(this.getIdProcesso());
        cancelamentoDebito.setExercicioProcesso(this.getExercicioProcesso());
        cancelamentoDebito.setMotivoCancelamento(this.getMotivoCancelamento());
        cancelamentoDebito.setMotivo(this.getMotivo());
        // The user from the security context wins, and the DTO's own usuario is used only when
        // that lookup returns null.
        cancelamentoDebito.setUsuario(Optional.ofNullable(SecurityUtils.getUserAise()).orElse(this.getUsuario()));
        cancelamentoDebito.setTipoDeducao(this.getTipoDeducao());
        cancelamentoDebito.setPorTributo(this.getPorTributo());
        cancelamentoDebito.setProcessoSei(this.getProcessoSei());

        return cancelamentoDebito;
    }

    /**
     * Copies every header field but not parcelas, so the result holds no items until the caller
     * adds them, for example through addParcelaTributos.
     */
    public static CancelamentoTributosFormDTO from(CancelamentoParcelasFormDTO form) {
        CancelamentoTributosFormDTO cancelamentoTributosFormDTO = new CancelamentoTributosFormDTO();
        cancelamentoTributosFormDTO.setEntidade(form.getEntidade());
        cancelamentoTributosFormDTO.setExercicio(form.getExercicio());
        cancelamentoTributosFormDTO.setUsuario(form.getUsuario());
        cancelamentoTributosFormDTO.setDataCancelamento(form.getDataCancelamento());
        cancelamentoTributosFormDTO.setMotivo(form.getMotivo());
        cancelamentoTributosFormDTO.setMotivoCancelamento(form.getMotivoCancelamento());
        cancelamentoTributosFormDTO.setSituacaoLegal(form.getSituacaoLegal());
        cancelamentoTributosFormDTO.setIdProcesso(form.getIdProcesso());
        cancelamentoTributosFormDTO.setExercicioProcesso(form.getExercicioProcesso());
        cancelamentoTributosFormDTO.setTipoDeducao(form.getTipoDeducao());
        cancelamentoTributosFormDTO.setPorTributo(form.getPorTributo());
        cancelamentoTributosFormDTO.setEnviarEmail(form.getEnviarEmail());
        cancelamentoTributosFormDTO.setMensagemEmail(form.getMensagemEmail());
        cancelamentoTributosFormDTO.setProcessoSei(form.getProcessoSei());
        return cancelamentoTributosFormDTO;
    }

    /**
     * tipoDeducao is derived from motivoDeducao, so a null motivoDeducao throws
     * NullPointerException here. Processo fields and processoSei stay null, and e-mail sending is
     * switched off.
     */
    public static CancelamentoTributosFormDTO from(Long entidade, Long exercicio, LocalDate localDateAtual, String observacao, MotivoDeducao motivoDeducao) {
        CancelamentoTributosFormDTO dto = new CancelamentoTributosFormDTO();
        dto.setEntidade(entidade);
        dto.setExercicio(exercicio);
        dto.setUsuario(SecurityUtils.getUserAise());
        dto.setDataCancelamento(localDateAtual);
        dto.setMotivo(observacao);
        dto.setMotivoCancelamento(motivoDeducao);
        dto.setTipoDeducao(motivoDeducao.getTipoDeducao());
        dto.setPorTributo(Boolean.FALSE);
        dto.setEnviarEmail(Boolean.FALSE);
        return dto;
    }

    /**
     * Appends one entry for each tributo returned by getTributosValorMaiorQueZero, without a
     * duplicate check, so calling this twice with the same parcela adds its items twice.
     */
    public void addParcelaTributos(DebitoParcela parcela) {
        parcela.getTributosValorMaiorQueZero()
                .forEach(tributo -> parcelas.add(CancelamentoDebitoTributoDTO.from(tributo)));
    }

    @JsonIgnore
    public Map<DebitoParcelaId, List<CancelamentoDebitoTributoDTO>> getItensCanceladosByParcelas() {
        return getParcelas().stream()
                .collect(Collectors.groupingBy(cancelamentoDebitoParcelaDTO -> DebitoParcelaId.builder()
                        .entidade(cancelamentoDebitoParcelaDTO.getEntidade())
                        .exercicio(cancelamentoDebitoParcelaDTO.getExercicio())
                        .tipoCadastro(cancelamentoDebitoParcelaDTO.getTipoCadastro())
                        .cadastroGeral(cancelamentoDebitoParcelaDTO.getCadastroGeral())
                        .divida(cancelamentoDebitoParcelaDTO.getDivida())
                        .subDivida(cancelamentoDebitoParcelaDTO.getSubDivida())
                        .parcela(cancelamentoDebitoParcelaDTO.getParcela())
                        .build(), Collectors.toList()));
    }

    public static CancelamentoTributosFormDTO from(ContenciosoDebitosExararDTO dto) {
        CancelamentoTributosFormDTO cancelamentoTributosFormDTO = new CancelamentoTributosFormDTO();
        cancelamentoTributosFormDTO.setDataCancelamento(dto.getDataCancelamento());
        cancelamentoTributosFormDTO.setEntidade(dto.getEntidade());
        cancelamentoTributosFormDTO.setExercicio(dto.getExercicio());
        cancelamentoTributosFormDTO.setUsuario(dto.getUsuario());
        cancelamentoTributosFormDTO.setMotivoCancelamento(dto.getMotivoDeducao());

        Optional.ofNullable(dto.getMotivoDeducao())
                .map(MotivoDeducao::getTipoDeducao)
                .ifPresent(cancelamentoTributosFormDTO::setTipoDeducao);

        // With contenciosoId 15 and exercicio 7 the text is "Exarado no Contencioso 15 / 7". A
        // null Long prints as "null" under %d.
        cancelamentoTributosFormDTO.setMotivo(String.format("Exarado no Contencioso %d / %d", dto.getContenciosoId(), dto.getExercicio()));
        return cancelamentoTributosFormDTO;
    }
}
