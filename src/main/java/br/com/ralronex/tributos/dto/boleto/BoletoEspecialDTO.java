/*
 * Holds a special boleto built from a list of debts, each converted by
 * BoletoEspecialDebitoDTO.from. Each getTotal method sums one amount over the debts starting from
 * zero, so an empty list gives zero. getCadastroGeral and hasDebitoWithCadastroDiferente both use
 * the first debt as the reference registry.
 */
package br.com.ralronex.tributos.dto.boleto;

import br.com.ralronex.tributos.domain.protocolo.Processo;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

import static java.math.BigDecimal.ZERO;

@Data
public class BoletoEspecialDTO {

    private Processo processo;

    @NotNull
    private LocalDate dataVencimento;

    @NotNull
    private Long motivoDeducao;

    @NotNull
    @Length(max = 4000)
    private String observacao;

    //Modelo bloqueto sem registro
    private Long codigoModeloBloquetoSemRegistro = 0L;

    @Length(max = 20)
    private String processoSei;

    /**
     * Starts empty so the totals and getCadastroGeral work before any debt is added.
     */
    List<BoletoEspecialDebitoDTO> debitos = new ArrayList<>();

    public static BoletoEspecialDTO from(List<DebitoEmAbertoDTO> debitos) {
        BoletoEspecialDTO boletoEspecialDTO = new BoletoEspecialDTO();
        boletoEspecialDTO.debitos = debitos
                .stream()
                .map(BoletoEspecialDebitoDTO::from)
                .collect(Collectors.toList());

        return boletoEspecialDTO;
    }

    /**
     * Example: principals of 100.00 and 50.50 give 150.50; a null amount on any debt makes
     * BigDecimal.add throw.
     */
    public BigDecimal getTotalPrincipal() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorPrincipal)
                .reduce(ZERO,BigDecimal::add);
    }

    public BigDecimal getTotalJuros() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorJuros)
                .reduce(ZERO,BigDecimal::add);
    }

    public BigDecimal getTotalMulta() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorMulta)
                .reduce(ZERO,BigDecimal::add);
    }

    public BigDecimal getTotalCorrecao() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorCorrecao)
                .reduce(ZERO,BigDecimal::add);
    }

    public BigDecimal getTotalDesconto() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorDescontos)
                .reduce(ZERO,BigDecimal::add);
    }

    public BigDecimal getValorTotal() {
        return debitos.stream()
                .map(BoletoEspecialDebitoDTO::getValorTotal)
                .reduce(ZERO,BigDecimal::add);
    }

    /**
     * Kept out of JSON as a derived value, rebuilt from the first debt's registry type and
     * registry, and null with no debts.
     */
    @JsonIgnore
    public CadastroGeralResumidoDTO getCadastroGeral() {
        if (debitos.isEmpty()) {
            return null;
        }

        BoletoEspecialDebitoDTO firstDebito = debitos.get(0);
        return CadastroGeralResumidoDTO.from(
                firstDebito.getTipoCadastro(), firstDebito.getCadastroGeral());
    }

    /**
     * False for a null list or fewer than two debts; otherwise true once sameCadastroGeral reports
     * any debt not matching the first.
     */
    public Boolean hasDebitoWithCadastroDiferente(){
        if(Objects.isNull(debitos) || debitos.size() < 2){
            return false;
        }
        
        BoletoEspecialDebitoDTO firstDebito = debitos.get(0);
        return debitos.stream()
                .anyMatch(boletoEspecialDebitoDTO -> !firstDebito.sameCadastroGeral(boletoEspecialDebitoDTO));


    }

}
