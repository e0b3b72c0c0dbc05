/*
 * Holds optional inclusion and alteration date bounds, bound from yyyy-MM-dd request parameters,
 * and turns them into an RSQL filter string. condicoesData builds the range for one date field,
 * and toRsqlSearch combines the non-empty ranges.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@NoArgsConstructor
@ToString
public class PessoaElogeoSearchDTO {
    
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataInclusaoInicial;
    
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataInclusaoFinal;
    
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataAlteracaoInicial;
    
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataAlteracaoFinal;
    
    /**
     * Example: an inclusion start A plus an alteration end B yields "(dataInclusao=ge=A) or
     * (dataAlteracao=le=B)". With one period set, its group is returned without parentheses, and
     * with no dates the result is an empty string.
     */
    public String toRsqlSearch() {
        List<String> grupos = new ArrayList<>();
        
        String condicoesInclusao = condicoesData("dataInclusao", dataInclusaoInicial, dataInclusaoFinal);
        String condicoesAlteracao = condicoesData("dataAlteracao", dataAlteracaoInicial, dataAlteracaoFinal);
        
        // A period with neither bound gives an empty string, and it is dropped so it adds no empty
        // group.
        Optional.of(condicoesInclusao)
            .filter(it -> !it.isEmpty())
            .ifPresent(grupos::add);
        
        Optional.of(condicoesAlteracao)
            .filter(it -> !it.isEmpty())
            .ifPresent(grupos::add);
        
        // Com os dois períodos informados, cada grupo fica entre parênteses e eles são unidos por "or"
        if (grupos.size() > 1) {
            return grupos.stream()
                    .map(grupo -> String.format("(%s)", grupo))
                    .reduce((anterior, atual) -> anterior + " or " + atual)
                    .orElse("");
        }
        
        // With zero or one group, joining gives either "" or that group unchanged.
        return String.join("", grupos);
        
    }
    
    /**
     * Both bounds are inclusive (ge/le), and LocalDate prints in ISO yyyy-MM-dd form. When both
     * are set they are joined with "and", for example "dataInclusao=ge=A and dataInclusao=le=B".
     */
    private String condicoesData(String campo, LocalDate inicial, LocalDate finalData) {
        List<String> condicoes = new ArrayList<>();

        Optional.ofNullable(inicial)
            .ifPresent(it -> condicoes.add(String.format("%s=ge=%s", campo, it)));

        Optional.ofNullable(finalData)
            .ifPresent(it -> condicoes.add(String.format("%s=le=%s", campo, it)));

        
        return String.join(" and ", condicoes);
    }

}
