/*
 * Three string fields for a tag, enumName, name and color, fixed once built.
 */
package br.com.ralronex.processodigital.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TagColorDTO {
    private String enumName;
    private String name;
    private String color;
}
