/*
 * Holds one name/value pair of additional info sent with a Pix QR code request.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.itau;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class InfoAdicionaisPixItau {
    private String nome;
    private String valor;

    /**
     * Returns a fixed-size, one-element list backed by this instance.
     */
    public List<InfoAdicionaisPixItau> toList() {
        return Arrays.asList(this);
    }
}
