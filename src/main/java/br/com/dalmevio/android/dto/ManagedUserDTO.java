/*
 * Carries a managed user's relationship code, name, email, domain and blocked flag through
 * getters, setters and a full constructor. Two instances count as equal when their emails match
 * and both have a non-null domain with the same domain ID; the name, relationship code and blocked
 * flag are ignored.
 */
package br.com.dalmevio.android.dto;

import br.com.dalmevio.android.model.DomainModel;

public class ManagedUserDTO {

    private int relationshipCode;

    private String name;

    private String email;

    private DomainModel domain;

    /**
     * A boxed Boolean, so it is null after the no-argument constructor or when null is passed in.
     */
    private Boolean blocked;

    /**
     * For example, the same email with two domains of ID 5 gives true, while the same email with
     * either domain null gives false, even if both are null.
     */
    @Override
    public boolean equals(Object obj) {
        boolean areEquals = false;
        // Objects of any other type, including null, go to Object.equals, which compares identity
        // and so returns false.
        if(obj instanceof ManagedUserDTO){
            ManagedUserDTO otherManagedUser = (ManagedUserDTO) obj;
            if(otherManagedUser.getEmail().equals(getEmail()) && (otherManagedUser.getDomain()!=null && getDomain()!=null && otherManagedUser.getDomain().getDomainId()==getDomain().getDomainId()))
                areEquals = true;
        }
        else
            areEquals = super.equals(obj);
        return areEquals;
    }

    public ManagedUserDTO() {
    }

    public ManagedUserDTO(int relationshipCode, String name, String email, DomainModel domain, Boolean blocked) {
        this.relationshipCode = relationshipCode;
        this.name = name;
        this.email = email;
        this.domain = domain;
        this.blocked = blocked;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public DomainModel getDomain() {
        return domain;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public int getRelationshipCode() {
        return relationshipCode;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public void setDomain(DomainModel domain) {
        this.domain = domain;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationshipCode(int relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

}
