package br.com.ralronex.tributos.params;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the mobile query for properties with debts falling due: the taxpayers' CPF/CNPJ
 * (inscrições) and how many days ahead the due date may be.
 */
@Data
@NoArgsConstructor
public class DebitoAVencerParams {

    private List<String> inscricoes = new ArrayList<>();

    private Integer diasAVencer;
}
