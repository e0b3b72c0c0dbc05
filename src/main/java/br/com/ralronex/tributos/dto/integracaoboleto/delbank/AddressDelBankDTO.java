/*
 * Holds an address as a Lombok-generated mutable bean with a builder and both constructors;
 * Jackson maps it to and from JSON and skips unknown incoming properties instead of failing.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AddressDelBankDTO {

    /**
     * Kept as text, so a zip code with leading zeros keeps them.
     */
    private String zipCode;
    private String publicPlace;
    private String neighborhood;
    private String number;
    private String complement;
    private String city;
    private String state;
    private String cityName;
    private String uf;
    private String street;

}
